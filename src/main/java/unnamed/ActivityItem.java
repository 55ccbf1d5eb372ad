/*
 * Holds one history entry's course id, timestamp, name, duration, calorie value, distance and
 * speed, and passes it between components as a Parcelable. The Parcel constructor mirrors
 * writeToParcel field for field, in the same order. The two must change together, or later fields
 * are read from the bytes of earlier ones.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the exercise history: a workout (courseId) or a run (courseId -1). timestamp is in ms.
 */
public class ActivityItem implements Parcelable {
    public long courseId;
    public long timestamp;
    public String name = "";
    public int duration;
    public int calorie;
    public float distance;
    public float speed;

    public ActivityItem() {
    }

    // Reads in the order writeToParcel writes.
    protected ActivityItem(Parcel in) {
        courseId = in.readLong();
        timestamp = in.readLong();
        name = in.readString();
        duration = in.readInt();
        calorie = in.readInt();
        distance = in.readFloat();
        speed = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(courseId);
        out.writeLong(timestamp);
        out.writeString(name);
        out.writeInt(duration);
        out.writeInt(calorie);
        out.writeFloat(distance);
        out.writeFloat(speed);
    }

    /**
     * Android finds this static CREATOR by name to rebuild ActivityItem objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ActivityItem> CREATOR = new Parcelable.Creator<ActivityItem>() {
        @Override
        public ActivityItem createFromParcel(Parcel in) {
            return new ActivityItem(in);
        }

        @Override
        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
    };
}
