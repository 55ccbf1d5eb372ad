/*
 * Holds one exercise entry as six numeric fields and implements Parcelable so it can travel
 * through Android Parcels; writeToParcel and readFromParcel must keep the same field order and
 * types.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseRecord implements Parcelable {
    /**
     * Defaults to -1 rather than zero, unlike the other fields.
     */
    public long timestamp = -1;
    public int reps = 0;
    public int sets = 0;
    public float weight = 0;
    public long durationMillis = 0;
    public int intensity = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timestamp);
        out.writeInt(reps);
        out.writeInt(sets);
        out.writeFloat(weight);
        out.writeLong(durationMillis);
        out.writeInt(intensity);
    }

    public static Creator<ExerciseRecord> CREATOR = new Creator<ExerciseRecord>() {
        @Override
        public ExerciseRecord createFromParcel(Parcel parcel) {
            ExerciseRecord exerciseRecord = new ExerciseRecord();
            exerciseRecord.readFromParcel(parcel);
            return exerciseRecord;
        }

        @Override
        public ExerciseRecord[] newArray(int i) {
            return new ExerciseRecord[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift values into the wrong fields.
     */
    private void readFromParcel(Parcel in) {
        timestamp = in.readLong();
        reps = in.readInt();
        sets = in.readInt();
        weight = in.readFloat();
        durationMillis = in.readLong();
        intensity = in.readInt();
    }
}
