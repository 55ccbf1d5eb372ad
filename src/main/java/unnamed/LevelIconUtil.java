package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of a user list: a user with level and role.
 */
public class LevelIconUtil implements Parcelable {
    public long userId;
    public String nickName = "";
    public String avatar = "";
    public int role;
    public int level;

    /**
     * The icon of a moment's level, 0 for none.
     */
    public static int getLevelIcon(int level) {
        return level == 0 ? 0 : DrawableIds.level_current;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LevelIconUtil && ((LevelIconUtil) other).userId == userId;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(userId).hashCode();
    }

    public LevelIconUtil() {
    }

    // Reads in the order writeToParcel writes.
    protected LevelIconUtil(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        avatar = in.readString();
        role = in.readInt();
        level = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(userId);
        out.writeString(nickName);
        out.writeString(avatar);
        out.writeInt(role);
        out.writeInt(level);
    }

    public static final Parcelable.Creator<LevelIconUtil> CREATOR = new Parcelable.Creator<LevelIconUtil>() {
        @Override
        public LevelIconUtil createFromParcel(Parcel in) {
            return new LevelIconUtil(in);
        }

        @Override
        public LevelIconUtil[] newArray(int size) {
            return new LevelIconUtil[size];
        }
    };
}
