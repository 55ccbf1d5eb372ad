/*
 * Holds four ints, two floats and a string, and moves them through an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR builds an empty instance and fills
 * it through readFrom, which delegates to readFields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRecord implements Parcelable
{
    public static Parcelable.Creator<ParcelableRecord> CREATOR = new Parcelable.Creator() {
        @Override
        public ParcelableRecord createFromParcel(Parcel parcel)
        {
            ParcelableRecord record = new ParcelableRecord();
            ParcelableRecord.readFrom(parcel, record);
            return record;
        }

        @Override
        public ParcelableRecord[] newArray(int size)
        {
            return new ParcelableRecord[size];
        }

    };
    public float firstFloat;
    public int   firstInt;
    public int   fourthInt;
    public int   secondInt;
    public float secondFloat;
    public int   thirdInt;
    public String text;

    public ParcelableRecord()
    {
        // These defaults describe a record that has not been read yet. A null text that is written
        // to a parcel reads back as null, not as this empty string.
        firstFloat = 0.0f;
        firstInt = 0;
        text = "";
        secondInt = 0;
        thirdInt = 0;
        fourthInt = 0;
        secondFloat = 0.0f;
    }

    public static void readFrom(Parcel parcel, ParcelableRecord record)
    {
        ParcelableRecord.readFields(parcel, record);
    }

    /**
     * Reads must follow writeToParcel's order exactly: float, int, string, three ints, float.
     * Swapping any two fields shifts every later field onto the wrong bytes.
     */
    public static void readFields(Parcel parcel, ParcelableRecord record)
    {
        record.firstFloat = parcel.readFloat();
        record.firstInt = parcel.readInt();
        record.text = parcel.readString();
        record.secondInt = parcel.readInt();
        record.thirdInt = parcel.readInt();
        record.fourthInt = parcel.readInt();
        record.secondFloat = parcel.readFloat();
    }

    @Override
    public int describeContents()
    {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeFloat(this.firstFloat);
        parcel.writeInt(this.firstInt);
        parcel.writeString(this.text);
        parcel.writeInt(this.secondInt);
        parcel.writeInt(this.thirdInt);
        parcel.writeInt(this.fourthInt);
        parcel.writeFloat(this.secondFloat);
    }
}
