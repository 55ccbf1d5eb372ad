/*
 * Holds one workout log and moves every field through Android Parcels, so a log can pass between
 * components unchanged. The Parcel constructor must read the same types in the same order
 * writeToParcel writes them; a mismatch shifts every later field. A freshly built log starts with
 * recordId -1, feel -1 and a new uppercase random UUID.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One workout log; one row of table exercise_record. endTime is in ms; recordId -1 means the log
 * is not on the server yet; sync 0 means not uploaded yet.
 */
public class CourseLog implements Parcelable {
    public long id;
    public long userId;
    public long deviceId;
    public long planId;
    public long courseId;
    public long sectionId;
    public long endTime;
    public long recordId = -1;
    public long fromTime;
    public long toTime;
    public int completePercent;
    public int totalTime;
    public int photoCount;
    public int calorie;
    /**
     * Starts at -1 on a new log and is parceled like any other int.
     */
    public int feel = -1;
    public int sync;
    public int type;
    public int sectionCount;
    public int duration;
    public boolean finished;
    /** A new log's own identity, under which the server keeps its row; a stored or downloaded log reads its own. */
    public String uuid = UUID.randomUUID().toString().toUpperCase();
    public String userName = "";
    public String sessionId = "";

    public CourseLog() {
    }

    // Reads in the order writeToParcel writes.
    protected CourseLog(Parcel in) {
        // All longs come first, then the ints, the boolean as an int, and last the three strings;
        // writeToParcel keeps the same order.
        id = in.readLong();
        userId = in.readLong();
        deviceId = in.readLong();
        planId = in.readLong();
        courseId = in.readLong();
        sectionId = in.readLong();
        endTime = in.readLong();
        recordId = in.readLong();
        fromTime = in.readLong();
        toTime = in.readLong();
        completePercent = in.readInt();
        totalTime = in.readInt();
        photoCount = in.readInt();
        calorie = in.readInt();
        feel = in.readInt();
        sync = in.readInt();
        type = in.readInt();
        sectionCount = in.readInt();
        duration = in.readInt();
        // Written as 1 or 0; any other int reads as false.
        finished = in.readInt() == 1;
        // The parcel's uuid replaces the random one made by the field initializer, so a log keeps
        // its identity across a parcel round trip.
        uuid = in.readString();
        userName = in.readString();
        sessionId = in.readString();
    }

    /**
     * Only primitives and strings are written, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(userId);
        out.writeLong(deviceId);
        out.writeLong(planId);
        out.writeLong(courseId);
        out.writeLong(sectionId);
        out.writeLong(endTime);
        out.writeLong(recordId);
        out.writeLong(fromTime);
        out.writeLong(toTime);
        out.writeInt(completePercent);
        out.writeInt(totalTime);
        out.writeInt(photoCount);
        out.writeInt(calorie);
        out.writeInt(feel);
        out.writeInt(sync);
        out.writeInt(type);
        out.writeInt(sectionCount);
        out.writeInt(duration);
        out.writeInt(finished ? 1 : 0);
        out.writeString(uuid);
        out.writeString(userName);
        out.writeString(sessionId);
    }

    public static final Parcelable.Creator<CourseLog> CREATOR = new Parcelable.Creator<CourseLog>() {
        @Override
        public CourseLog createFromParcel(Parcel in) {
            return new CourseLog(in);
        }

        @Override
        public CourseLog[] newArray(int size) {
            return new CourseLog[size];
        }
    };
}
