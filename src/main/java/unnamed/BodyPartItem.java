/*
 * Carries a body part's id, name and image through a Parcel; writeToParcel and the parcel
 * constructor handle the three fields in the same fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A body part to search courses by.
 */
public class BodyPartItem implements Parcelable {
    public long partId;
    /**
     * Defaults to empty text; after unparcelling it holds whatever readString returns, which is
     * null if null was written.
     */
    public String partName = "";
    public String partImage = "";

    public BodyPartItem() {
    }

    // Reads in the order writeToParcel writes.
    protected BodyPartItem(Parcel in) {
        partId = in.readLong();
        partName = in.readString();
        partImage = in.readString();
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(partId);
        out.writeString(partName);
        out.writeString(partImage);
    }

    /**
     * Android uses CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Parcelable.Creator<BodyPartItem> CREATOR = new Parcelable.Creator<BodyPartItem>() {
        @Override
        public BodyPartItem createFromParcel(Parcel in) {
            return new BodyPartItem(in);
        }

        @Override
        public BodyPartItem[] newArray(int size) {
            return new BodyPartItem[size];
        }
    };
}
