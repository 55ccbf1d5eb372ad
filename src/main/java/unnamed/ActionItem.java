/*
 * Holds one action's id, name, media urls, description JSON, timings, count, sets and calorie
 * value, and carries them between components as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR builds instances through that
 * constructor. A field added on one side must therefore be added at the same position on the
 * other, or every later field is read from the wrong data.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action of a course section: its videos, image, rest and action time (s), count and sets.
 */
public class ActionItem implements Parcelable {
    public long actionId;
    public String name = "";
    public String smallImage = "";
    public String videoNormal = "";
    public String videoHd = "";
    public String videoSlowMotion = "";
    public String descJson = "";
    public int restTime;
    public int actionTime;
    public int actionCount;
    public int actionSet;
    public float calorie;

    public ActionItem() {
    }

    // Reads in the order writeToParcel writes.
    protected ActionItem(Parcel in) {
        actionId = in.readLong();
        name = in.readString();
        smallImage = in.readString();
        videoNormal = in.readString();
        videoHd = in.readString();
        videoSlowMotion = in.readString();
        descJson = in.readString();
        restTime = in.readInt();
        actionTime = in.readInt();
        actionCount = in.readInt();
        actionSet = in.readInt();
        calorie = in.readFloat();
    }

    /**
     * The local file name of the slow-motion video: the last path segment of its url.
     */
    public String getFileName() {
        // With no '/' in the string, lastIndexOf gives -1 and the whole string is returned.
        // "a/b/c.mp4" gives "c.mp4", and a url ending in '/' gives an empty name.
        return videoSlowMotion.substring(videoSlowMotion.lastIndexOf('/') + 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(actionId);
        out.writeString(name);
        out.writeString(smallImage);
        out.writeString(videoNormal);
        out.writeString(videoHd);
        out.writeString(videoSlowMotion);
        out.writeString(descJson);
        out.writeInt(restTime);
        out.writeInt(actionTime);
        out.writeInt(actionCount);
        out.writeInt(actionSet);
        out.writeFloat(calorie);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild ActionItem objects, and arrays
     * of them, from a Parcel.
     */
    public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel in) {
            return new ActionItem(in);
        }

        @Override
        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };
}
