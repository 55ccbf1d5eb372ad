/*
 * Holds one course section with its action groups and moves it through Android Parcels; Course
 * parcels its sections with this CREATOR. The groups list travels as a typed list of ItemBatch, so
 * the constructor must read every field in the order writeToParcel writes it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A section of a course: its action groups, total time (s) and calories.
 */
public class CourseSection implements Parcelable {
    public long sectionId;
    public String name = "";
    public int totalAction;
    public int totalCalorie;
    public int totalTime;
    public int groupCount;
    /**
     * groupCount is stored and parceled separately from this list; nothing here keeps it equal to
     * groups.size().
     */
    public ArrayList<ItemBatch> groups = new ArrayList<>();

    public CourseSection() {
    }

    // Reads in the order writeToParcel writes.
    protected CourseSection(Parcel in) {
        sectionId = in.readLong();
        name = in.readString();
        totalAction = in.readInt();
        totalCalorie = in.readInt();
        totalTime = in.readInt();
        groupCount = in.readInt();
        // Fills the list already created by the field initializer, using ItemBatch.CREATOR for
        // each element.
        in.readTypedList(groups, ItemBatch.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(sectionId);
        out.writeString(name);
        out.writeInt(totalAction);
        out.writeInt(totalCalorie);
        out.writeInt(totalTime);
        out.writeInt(groupCount);
        out.writeTypedList(groups);
    }

    public static final Parcelable.Creator<CourseSection> CREATOR = new Parcelable.Creator<CourseSection>() {
        @Override
        public CourseSection createFromParcel(Parcel in) {
            return new CourseSection(in);
        }

        @Override
        public CourseSection[] newArray(int size) {
            return new CourseSection[size];
        }
    };
}
