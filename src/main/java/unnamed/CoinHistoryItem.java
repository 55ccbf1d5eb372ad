package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coin charge or spend.
 */
public class CoinHistoryItem implements Parcelable {
    public int type;
    public int coin;
    public int courseId;
    public long created;
    public String orderId = "";

    /**
     * Every credit of the charge history (bought, bonus, level-up, invite, coupon) is a charge; a
     * course purchase (type 2, the purchase history) spends coins.
     */
    public boolean isCharge() {
        return type != 2;
    }

    public CoinHistoryItem() {
    }

    // Reads in the order writeToParcel writes.
    protected CoinHistoryItem(Parcel in) {
        type = in.readInt();
        coin = in.readInt();
        courseId = in.readInt();
        created = in.readLong();
        orderId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(coin);
        out.writeInt(courseId);
        out.writeLong(created);
        out.writeString(orderId);
    }

    public static final Parcelable.Creator<CoinHistoryItem> CREATOR = new Parcelable.Creator<CoinHistoryItem>() {
        @Override
        public CoinHistoryItem createFromParcel(Parcel in) {
            return new CoinHistoryItem(in);
        }

        @Override
        public CoinHistoryItem[] newArray(int size) {
            return new CoinHistoryItem[size];
        }
    };
}
