/*
 * Holds one friend log row and moves it through Android Parcels: the three longs, then type,
 * userId and the float distance, read back by the Parcel constructor in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend log row: a workout (courseId) or a run (distance) at timeMillis.
 */
public class CourseLogItem implements Parcelable {
    public long id;
    public long courseId;
    public long timeMillis;
    public int type;
    public String userId = "";
    public float distance;

    public CourseLogItem() {
    }

    /**
     * Must read fields in writeToParcel's order; a new field goes at the same position in both
     * methods.
     */
    protected CourseLogItem(Parcel in) {
        id = in.readLong();
        courseId = in.readLong();
        timeMillis = in.readLong();
        type = in.readInt();
        userId = in.readString();
        distance = in.readFloat();
    }

    /**
     * Only primitives and a string are written, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(courseId);
        out.writeLong(timeMillis);
        out.writeInt(type);
        out.writeString(userId);
        out.writeFloat(distance);
    }

    public static final Parcelable.Creator<CourseLogItem> CREATOR = new Parcelable.Creator<CourseLogItem>() {
        @Override
        public CourseLogItem createFromParcel(Parcel in) {
            return new CourseLogItem(in);
        }

        @Override
        public CourseLogItem[] newArray(int size) {
            return new CourseLogItem[size];
        }
    };
}
