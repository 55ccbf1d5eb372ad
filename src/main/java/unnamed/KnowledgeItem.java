package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A knowledge article, bought with coins.
 */
public class KnowledgeItem implements Parcelable {
    public long id;
    public int coin;
    public String title = "";
    public String content = "";

    public KnowledgeItem() {
    }

    // Reads in the order writeToParcel writes.
    protected KnowledgeItem(Parcel in) {
        id = in.readLong();
        coin = in.readInt();
        title = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(coin);
        out.writeString(title);
        out.writeString(content);
    }

    public static final Parcelable.Creator<KnowledgeItem> CREATOR = new Parcelable.Creator<KnowledgeItem>() {
        @Override
        public KnowledgeItem createFromParcel(Parcel in) {
            return new KnowledgeItem(in);
        }

        @Override
        public KnowledgeItem[] newArray(int size) {
            return new KnowledgeItem[size];
        }
    };
}
