/*
 * Holds one feed notice with the acting user's nickname and avatar, and lets it travel between
 * Android components as a Parcel. writeToParcel and the Parcel constructor must list the fields in
 * exactly the same order and types. CREATOR is the hook Android uses to rebuild instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice of the moment feed (like, comment, follow) with the user who caused it.
 */
public class NoticeItem implements Parcelable {
    public long id;
    public long createdTime;
    public long topicId;
    public long userId;
    public String photoUrl = "";
    public String content = "";
    public String nickName = "";
    public String avatar = "";
    public boolean hasPhoto;
    public int type;
    public int role;

    public NoticeItem() {
    }

    // Reads in the order writeToParcel writes.
    protected NoticeItem(Parcel in) {
        id = in.readLong();
        createdTime = in.readLong();
        topicId = in.readLong();
        userId = in.readLong();
        photoUrl = in.readString();
        content = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        hasPhoto = in.readInt() == 1;
        type = in.readInt();
        role = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(createdTime);
        out.writeLong(topicId);
        out.writeLong(userId);
        out.writeString(photoUrl);
        out.writeString(content);
        out.writeString(nickName);
        out.writeString(avatar);
        out.writeInt(hasPhoto ? 1 : 0);
        out.writeInt(type);
        out.writeInt(role);
    }

    /**
     * Android looks up this static field by name when unparceling; newArray only sizes an empty
     * typed array.
     */
    public static final Parcelable.Creator<NoticeItem> CREATOR = new Parcelable.Creator<NoticeItem>() {
        @Override
        public NoticeItem createFromParcel(Parcel in) {
            return new NoticeItem(in);
        }

        @Override
        public NoticeItem[] newArray(int size) {
            return new NoticeItem[size];
        }
    };
}
