/*
 * Holds the set, rep, duration and note values for one exercise and carries them across a Parcel.
 * writeToParcel and readFields must keep the same order, three ints then the string, because a
 * Parcel is read back by position. CREATOR builds an empty instance and fills it through
 * readFromParcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseSummary implements Parcelable {
    public int sets = 0;
    public int reps = 0;
    public int durationSec = 0;
    public String note = "";
    public static Parcelable.Creator<ExerciseSummary> CREATOR = new Parcelable.Creator<ExerciseSummary>() {
        @Override
        public ExerciseSummary createFromParcel(Parcel source) {
            ExerciseSummary sum = new ExerciseSummary();
            ExerciseSummary.readFromParcel(source, sum);
            return sum;
        }

        @Override
        public ExerciseSummary[] newArray(int size) {
            return new ExerciseSummary[size];
        }
    };

    public ExerciseSummary() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.sets);
        parcel.writeInt(this.reps);
        parcel.writeInt(this.durationSec);
        parcel.writeString(this.note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static void readFromParcel(Parcel parcel, ExerciseSummary sum) {
        readFields(parcel, sum);
    }

    public static void readFields(Parcel parcel, ExerciseSummary sum) {
        sum.sets = parcel.readInt();
        sum.reps = parcel.readInt();
        sum.durationSec = parcel.readInt();
        // A null note survives the round trip as null, since writeString and readString both
        // accept null.
        sum.note = parcel.readString();
    }
}
