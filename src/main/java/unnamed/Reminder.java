package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course reminder; one row of table reminder. startDate, endDate and time are in seconds; weeks is
 * a bit set of weekdays; courseIds is a comma separated id list; sync 0 means not uploaded yet. A new
 * reminder is active (the create screen and the plan's reminders never set it) and starts now with an
 * end date a month later, the values the create screen opens with.
 */
public class Reminder implements Parcelable, Comparable<Reminder> {
    public long id;
    public long remoteId;
    public long userId;
    public long startDate;
    public long endDate;
    public long weeks;
    public long time;
    public long localTime;
    public long groupId;
    public long createdTime;
    public String courseIds = "";
    public String uuid = "";
    public boolean active = true;
    public boolean deleted;
    public int noticeTime;
    public int sync;
    public int repeatType;

    public Reminder() {
        time = startDate = System.currentTimeMillis() / 1000;
        endDate = startDate + 30L * 24 * 3600;
    }

    // Reads in the order writeToParcel writes.
    protected Reminder(Parcel in) {
        id = in.readLong();
        remoteId = in.readLong();
        userId = in.readLong();
        startDate = in.readLong();
        endDate = in.readLong();
        weeks = in.readLong();
        time = in.readLong();
        localTime = in.readLong();
        groupId = in.readLong();
        createdTime = in.readLong();
        courseIds = in.readString();
        uuid = in.readString();
        active = in.readInt() == 1;
        deleted = in.readInt() == 1;
        noticeTime = in.readInt();
        sync = in.readInt();
        repeatType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(remoteId);
        out.writeLong(userId);
        out.writeLong(startDate);
        out.writeLong(endDate);
        out.writeLong(weeks);
        out.writeLong(time);
        out.writeLong(localTime);
        out.writeLong(groupId);
        out.writeLong(createdTime);
        out.writeString(courseIds);
        out.writeString(uuid);
        out.writeInt(active ? 1 : 0);
        out.writeInt(deleted ? 1 : 0);
        out.writeInt(noticeTime);
        out.writeInt(sync);
        out.writeInt(repeatType);
    }

    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    /** Reminders sort by their time of day, then by start date. */
    @Override
    public int compareTo(Reminder other) {
        int c = Long.compare(time, other.time);
        return c != 0 ? c : Long.compare(startDate, other.startDate);
    }
}
