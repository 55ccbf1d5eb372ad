/*
 * A moment comment carried through a Parcel: its ids, reply target, timestamp, author details,
 * text, permission and role. The parcel constructor reads the twelve fields in exactly the order
 * writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a moment; one row of table comment. replyId is the user replied to, 0 for none.
 */
public class Comment implements Parcelable {
    public long id;
    /**
     * Kept apart from id and parcelled next to it, so each side needs both in the same place.
     */
    public long serverId;
    public long momentId;
    public long replyId;
    public long createTimestamp;
    public long userId;
    /**
     * Defaults to empty text; after unparcelling, any string here can be null if null was written.
     */
    public String replyName = "";
    public String content = "";
    public String nickName = "";
    public String avatar = "";
    public int permission;
    public int role;

    public Comment() {
    }

    // Reads in the order writeToParcel writes.
    protected Comment(Parcel in) {
        // The order is the six longs, then the four strings, then the two ints. Changing the order
        // on one side only shifts every later read.
        id = in.readLong();
        serverId = in.readLong();
        momentId = in.readLong();
        replyId = in.readLong();
        createTimestamp = in.readLong();
        userId = in.readLong();
        replyName = in.readString();
        content = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        permission = in.readInt();
        role = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(serverId);
        out.writeLong(momentId);
        out.writeLong(replyId);
        out.writeLong(createTimestamp);
        out.writeLong(userId);
        out.writeString(replyName);
        out.writeString(content);
        out.writeString(nickName);
        out.writeString(avatar);
        // The two ints come last, after the strings, matching the read side.
        out.writeInt(permission);
        out.writeInt(role);
    }

    /**
     * Android uses CREATOR to rebuild comments and comment arrays from a Parcel.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
