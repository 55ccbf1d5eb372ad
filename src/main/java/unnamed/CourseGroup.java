/*
 * Holds one workout plan with its scheduled courses and moves it through Android Parcels.
 * getDescriptions splits groupDesc on newlines and keeps the non-blank lines. The Parcel
 * constructor must read the same types in the order writeToParcel writes them, and the two
 * booleans travel as ints 1 or 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A workout plan (table workout_plan): courses per day from startTime (ms), reminder noticeTime
 * minutes before; active false once the plan is completed.
 */
public class CourseGroup implements Parcelable {
    public long localId;
    public long planId;
    public long startTime;
    public boolean hasJoined;
    public boolean active;
    public int noticeTime;
    public String groupName = "";
    public String groupDesc = "";
    public String groupImage = "";
    public ArrayList<Integer> dailyCourseCounts = new ArrayList<>();
    public ArrayList<CourseItem> courses = new ArrayList<>();

    /**
     * The description lines of the plan, one per line of groupDesc.
     */
    public ArrayList<String> getDescriptions() {
        ArrayList<String> lines = new ArrayList<>();
        // Whitespace-only lines are dropped but kept lines are not trimmed: "a\n \nb" gives [a,
        // b], and an empty groupDesc gives an empty list.
        for (String line : groupDesc.split("\n")) {
            if (line.trim().length() != 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    public CourseGroup() {
    }

    // Reads in the order writeToParcel writes.
    protected CourseGroup(Parcel in) {
        localId = in.readLong();
        planId = in.readLong();
        startTime = in.readLong();
        // Any value other than 1 reads as false, for both booleans.
        hasJoined = in.readInt() == 1;
        active = in.readInt() == 1;
        noticeTime = in.readInt();
        groupName = in.readString();
        groupDesc = in.readString();
        groupImage = in.readString();
        // readList takes this class's loader to rebuild the values that writeList wrote, which
        // come back as Integers.
        in.readList(dailyCourseCounts, getClass().getClassLoader());
        in.readTypedList(courses, CourseItem.CREATOR);
    }

    /**
     * Only primitives, strings, a plain list and typed parcelables are written, so there are no
     * special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(localId);
        out.writeLong(planId);
        out.writeLong(startTime);
        out.writeInt(hasJoined ? 1 : 0);
        out.writeInt(active ? 1 : 0);
        out.writeInt(noticeTime);
        out.writeString(groupName);
        out.writeString(groupDesc);
        out.writeString(groupImage);
        // Written after the three strings and before courses; the constructor reads them in that
        // same order.
        out.writeList(dailyCourseCounts);
        out.writeTypedList(courses);
    }

    public static final Parcelable.Creator<CourseGroup> CREATOR = new Parcelable.Creator<CourseGroup>() {
        @Override
        public CourseGroup createFromParcel(Parcel in) {
            return new CourseGroup(in);
        }

        @Override
        public CourseGroup[] newArray(int size) {
            return new CourseGroup[size];
        }
    };
}
