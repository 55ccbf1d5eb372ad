/*
 * A Parcelable value holding the running tab's status, compared by value. The Parcel constructor
 * reads fields in the order writeToParcel writes them. equals and hashCode cover the same five
 * fields, so equal objects hash alike.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The running tab's status: level (-1 until loaded), total distance, activity type (0 free, 1 run,
 * 2 walking), goal type (0 distance, 1 time, 2 pace, 3 free) and goal value.
 */
public class RunningData implements Parcelable {

    /**
     * -1 marks not yet loaded, and a Parcel round trip keeps it.
     */
    public int level = -1;
    public float distance;
    public int activityType;
    public int goalType;
    public float goalValue;

    public RunningData() {
    }

    protected RunningData(Parcel in) {
        // Order is int, float, int, int, float; it must match writeToParcel exactly.
        level = in.readInt();
        distance = in.readFloat();
        activityType = in.readInt();
        goalType = in.readInt();
        goalValue = in.readFloat();
    }

    public static final Creator<RunningData> CREATOR = new Creator<RunningData>() {
        @Override
        public RunningData createFromParcel(Parcel in) {
            return new RunningData(in);
        }

        @Override
        public RunningData[] newArray(int size) {
            return new RunningData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeFloat(distance);
        dest.writeInt(activityType);
        dest.writeInt(goalType);
        dest.writeFloat(goalValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RunningData)) {
            return false;
        }
        RunningData other = (RunningData) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==, which
        // keeps equals consistent with the boxed floats Objects.hash uses.
        return level == other.level && Float.compare(distance, other.distance) == 0
                && activityType == other.activityType && goalType == other.goalType
                && Float.compare(goalValue, other.goalValue) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(level, distance, activityType, goalType, goalValue);
    }
}
