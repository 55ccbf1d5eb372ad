/*
 * A Parcelable pair of a coin count and its expiry date, so items can be passed between Android
 * components through a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coins that expire on expireDate.
 */
public class ExpiringCoinItem implements Parcelable {
    public int coin;
    /**
     * Starts as empty, but a parcel read can leave it null if null was written.
     */
    public String expireDate = "";

    public ExpiringCoinItem() {
    }

    /**
     * Reads in the same order writeToParcel writes (int, then string); changing one order without
     * the other corrupts the values.
     */
    protected ExpiringCoinItem(Parcel in) {
        coin = in.readInt();
        expireDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(coin);
        out.writeString(expireDate);
    }

    public static final Parcelable.Creator<ExpiringCoinItem> CREATOR = new Parcelable.Creator<ExpiringCoinItem>() {
        @Override
        public ExpiringCoinItem createFromParcel(Parcel in) {
            return new ExpiringCoinItem(in);
        }

        @Override
        public ExpiringCoinItem[] newArray(int size) {
            return new ExpiringCoinItem[size];
        }
    };
}
