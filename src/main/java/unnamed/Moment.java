/*
 * Holds one social-feed moment as plain public fields, pulls its hashtags out of the content,
 * converts comma-separated id lists, and moves itself across a Parcel. Equality and hashing look
 * only at serverId, so two objects for the same server moment match in sets and list lookups
 * whatever their local id or counts. The Parcel constructor and writeToParcel must keep the same
 * field order and types; a field added to one must be added to the other at the same position.
 * Within this class, hashTags is filled from content only by onLoaded, so content has to be set
 * before that call.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A moment of the social feed; one row of table moment. id is the local row, serverId the
 * moment on the server. userLevel > 0 is a workout level, < 0 a running level.
 */
public class Moment implements Parcelable {
    public long id;
    public long serverId;
    public long userId;
    /**
     * Starts at -1, and MomentApi.postMoment sends it unchanged as course_id when the draft names
     * no course.
     */
    public long courseId = -1;
    public long createTimestamp;
    public int type;
    /**
     * Starts at 1; MomentApi.postMoment sends it as topic_permission.
     */
    public int permission = 1;
    public int time;
    public int calorie;
    public int courseCount;
    public int role;
    public int likeCount;
    public int commentCount;
    public int userLevel;
    public float distance;
    public float ratio;
    public double posLatitude;
    public double posLongitude;
    /**
     * The strings start as "" so a moment built with the no-argument constructor gives postMoment
     * and writeString non-null text. A Parcel can still hand back null for them, which is why
     * onLoaded tests content with TextUtils.isEmpty.
     */
    public String content = "";
    public String pace = "";
    public String posStr = "";
    public String video = "";
    public String nickName = "";
    public String avatar = "";
    public String courseName = "";
    /**
     * In a draft passed to MomentApi.postMoment these are the uploaded image ids, sent as
     * photo_ids.
     */
    public ArrayList<String> images = new ArrayList<>();
    public ArrayList<String> hashTags = new ArrayList<>();
    /**
     * Boxed Floats, so the Parcel code moves this list with writeList/readList and a class loader
     * rather than a typed list method.
     */
    public ArrayList<Float> imageRatios = new ArrayList<>();

    /**
     * A # followed by one or more characters that are neither whitespace nor #. Group 1 is the tag
     * without its #. Example: "run #legs#arms now" gives "legs" and then "arms", because the
     * second # ends the first tag and begins the next.
     */
    private static final Pattern HASH_TAG = Pattern.compile("#([^\\s#]+)");

    /**
     * Runs once every field is filled: collects the #tags of the content.
     */
    public void onLoaded() {
        // Cleared first, so calling onLoaded again rebuilds the list instead of appending the same
        // tags twice.
        hashTags.clear();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Matcher matcher = HASH_TAG.matcher(content);
        while (matcher.find()) {
            hashTags.add(matcher.group(1));
        }
    }

    /**
     * Joins ids with commas, the form the hash table keeps follow_ids and liked_moments in.
     */
    public static String idsToString(ArrayList<Long> ids) {
        // Each Long is written by its toString: [3, 17] gives "3,17", and an empty list gives "".
        return TextUtils.join(",", ids);
    }

    /**
     * The inverse of idsToString: "3, 17" gives [3, 17] after trimming. Null or "" gives an empty
     * list. An empty or non-numeric token, as in "3,,17", makes Long.parseLong throw
     * NumberFormatException.
     */
    public static ArrayList<Long> parseIds(String text) {
        ArrayList<Long> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (String token : text.split(",")) {
                ids.add(Long.parseLong(token.trim()));
            }
        }
        return ids;
    }

    @Override
    public boolean equals(Object other) {
        // Only serverId counts, so two moments that both still hold the default serverId 0 compare
        // equal.
        return other instanceof Moment && ((Moment) other).serverId == serverId;
    }

    @Override
    public int hashCode() {
        // Built from serverId alone, matching equals.
        return Long.valueOf(serverId).hashCode();
    }

    public Moment() {
    }

    // Reads in the order writeToParcel writes.
    protected Moment(Parcel in) {
        id = in.readLong();
        serverId = in.readLong();
        userId = in.readLong();
        courseId = in.readLong();
        createTimestamp = in.readLong();
        type = in.readInt();
        permission = in.readInt();
        time = in.readInt();
        calorie = in.readInt();
        courseCount = in.readInt();
        role = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        userLevel = in.readInt();
        distance = in.readFloat();
        ratio = in.readFloat();
        posLatitude = in.readDouble();
        posLongitude = in.readDouble();
        content = in.readString();
        pace = in.readString();
        posStr = in.readString();
        video = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        courseName = in.readString();
        // readStringList and readList fill the lists in place; the field initializers have already
        // created them before the constructor body runs.
        in.readStringList(images);
        in.readStringList(hashTags);
        in.readList(imageRatios, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must match the read order of the Parcel constructor field for field.
        out.writeLong(id);
        out.writeLong(serverId);
        out.writeLong(userId);
        out.writeLong(courseId);
        out.writeLong(createTimestamp);
        out.writeInt(type);
        out.writeInt(permission);
        out.writeInt(time);
        out.writeInt(calorie);
        out.writeInt(courseCount);
        out.writeInt(role);
        out.writeInt(likeCount);
        out.writeInt(commentCount);
        out.writeInt(userLevel);
        out.writeFloat(distance);
        out.writeFloat(ratio);
        out.writeDouble(posLatitude);
        out.writeDouble(posLongitude);
        out.writeString(content);
        out.writeString(pace);
        out.writeString(posStr);
        out.writeString(video);
        out.writeString(nickName);
        out.writeString(avatar);
        out.writeString(courseName);
        out.writeStringList(images);
        out.writeStringList(hashTags);
        out.writeList(imageRatios);
    }

    /**
     * Parcelable requires this static CREATOR for the framework to rebuild a Moment from a Parcel.
     */
    public static final Parcelable.Creator<Moment> CREATOR = new Parcelable.Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };
}
