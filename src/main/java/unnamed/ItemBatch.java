/*
 * Carries a token, a label and a list of ActionItem entries across Android process or component
 * boundaries as a Parcelable; writeToParcel writes the three fields and CREATOR rebuilds a new
 * object by reading them back through readInto and readFields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemBatch implements Parcelable {
    public long token = -1;
    public String label = "";
    public ArrayList<ActionItem> entries = new ArrayList<>();

    public static void readInto(Parcel from, ItemBatch into) {
        readFields(from, into);
    }

    /**
     * Reads in the exact order writeToParcel writes (long, string, typed list), so changing one
     * side without the other misreads every later field.
     */
    public static void readFields(Parcel src, ItemBatch dst) {
        dst.token = src.readLong();
        dst.label = src.readString();
        src.readTypedList(dst.entries, ActionItem.CREATOR);
    }

    public static Creator<ItemBatch> CREATOR = new Creator<ItemBatch>() {
        @Override
        public ItemBatch createFromParcel(Parcel parcel) {
            ItemBatch value = new ItemBatch();
            readInto(parcel, value);
            return value;
        }

        @Override
        public ItemBatch[] newArray(int i) {
            return new ItemBatch[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.token);
        dest.writeString(this.label);
        dest.writeTypedList(this.entries);
    }
}
