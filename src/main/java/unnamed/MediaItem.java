package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video or audio file of a course section's play script: the file (DownloadItem), when it
 * plays (time, ms), how (playMode 2 and 3 loop) and whether it is skipped.
 */
public class MediaItem extends DownloadItem {
    public static Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel parcel) {
            MediaItem item = new MediaItem();
            item.readFromParcel(parcel, item);
            item.fileType = parcel.readInt();
            item.playMode = parcel.readInt();
            item.useMediaPlayer = parcel.readInt() == 1;
            item.skip = parcel.readInt() == 1;
            item.time = parcel.readInt();
            return item;
        }

        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
    public int fileType;
    public int playMode;
    public boolean useMediaPlayer;
    public boolean skip;
    public int time;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(fileType);
        parcel.writeInt(playMode);
        parcel.writeInt(useMediaPlayer ? 1 : 0);
        parcel.writeInt(skip ? 1 : 0);
        parcel.writeInt(time);
    }
}
