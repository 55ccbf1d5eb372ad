package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A snapshot of the player inside an exercise section, taken when its video starts, so that a
 * recreated player can continue in the middle of the section: the video index, elapsed ms, script
 * index, time bar offset, circle progress and label. pendingResume marks a restored snapshot whose
 * video must start again with play().
 */
public class VideoStatus implements Parcelable {
    public static final Parcelable.Creator<VideoStatus> CREATOR = new Parcelable.Creator<VideoStatus>() {
        @Override
        public VideoStatus createFromParcel(Parcel in) {
            VideoStatus status = new VideoStatus();
            status.position = in.readInt();
            status.elapsedTime = in.readInt();
            status.scriptIndex = in.readInt();
            status.offset = in.readFloat();
            status.progress = in.readFloat();
            status.text = in.readString();
            status.pendingResume = in.readInt() != 0;
            return status;
        }

        @Override
        public VideoStatus[] newArray(int size) {
            return new VideoStatus[size];
        }
    };

    public int position;
    public int elapsedTime;
    public int scriptIndex;
    public float offset;
    public float progress;
    public String text = "";
    public boolean pendingResume;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(elapsedTime);
        dest.writeInt(scriptIndex);
        dest.writeFloat(offset);
        dest.writeFloat(progress);
        dest.writeString(text);
        dest.writeInt(pendingResume ? 1 : 0);
    }
}
