/*
 * Holds the user profile as public fields and copies it through its own Parcel layout.
 * writeToParcel and the Parcel constructor must list the fields in the same order and types, and
 * copyFrom and reset rely on that round trip. The aim field is a bit set changed by addAimFlag and
 * removeAim and tested by hasAim. Helpers map gender and level codes to and from localized
 * strings, and static checks read sign-in and billing state from UserPreferences.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The signed-in user (userId -1 when signed out) as kept in UserPreferences: profile, aims (bit set:
 * 1 diet, 2 shape, 4 muscle), levels, coins, medal bits and social counts.
 */
public class UserProfile implements Parcelable {
    /**
     * A value of -1 means signed out; isLoggedIn tests the stored id against the same value.
     */
    public long userId = -1;
    public long birthday;
    public long inviteCode;
    public long medal;
    public long startDate;
    public String email = "";
    public String requestPassword = "";
    public String userName = "";
    public String avatarUrl = "";
    public String introduction = "";
    public String backImage = "";
    public int loginType;
    public int aim;
    /**
     * A value of -1 means not set; formatGender shows it as empty text.
     */
    public int gender = -1;
    public int level;
    public int workoutLevel;
    public int runningLevel;
    public int coin;
    public int followCount;
    public int followerCount;
    public int momentCount;
    public int userType;
    public int aimCalorie;
    public int aimStep;
    public int tutorialState;
    public float height;
    public float weight;
    public boolean mailMaga;
    public boolean friendShare;
    public boolean snsAccepted;

    public static int addFlag(int flags, int flag) {
        // Sets the given bits, e.g. addFlag(1, 4) gives 5.
        return flags | flag;
    }

    public static int removeFlag(int flags, int flag) {
        // Clears the given bits, e.g. removeFlag(5, 4) gives 1; bits that were not set stay
        // unchanged.
        return flags & ~flag;
    }

    public void addAimFlag(int flag) {
        aim = addFlag(aim, flag);
    }

    public void removeAim(int flag) {
        aim = removeFlag(aim, flag);
    }

    public boolean hasAim(int flag) {
        // True only when every bit of flag is set, so hasAim(5) with aim 1 is false.
        return (aim & flag) == flag;
    }

    /**
     * Back to a signed-out profile.
     */
    public void reset() {
        // Copies a fresh default instance over every field, so userId and gender return to -1 and
        // strings become empty.
        copyFrom(new UserProfile());
    }

    public void copyFrom(UserProfile other) {
        // Writes other into a pooled Parcel and reads it back, then assigns field by field so this
        // object keeps its identity. A field missing from the parcel order or from the assignment
        // list would not be copied.
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        // Rewinds to the start so the constructor reads what was just written.
        parcel.setDataPosition(0);
        UserProfile copy = new UserProfile(parcel);
        // The parcel goes back to the pool here and must not be used afterwards.
        parcel.recycle();
        userId = copy.userId; birthday = copy.birthday; inviteCode = copy.inviteCode; medal = copy.medal;
        startDate = copy.startDate; email = copy.email; requestPassword = copy.requestPassword;
        userName = copy.userName; avatarUrl = copy.avatarUrl; introduction = copy.introduction;
        backImage = copy.backImage; loginType = copy.loginType; aim = copy.aim; gender = copy.gender;
        level = copy.level; workoutLevel = copy.workoutLevel; runningLevel = copy.runningLevel;
        coin = copy.coin; followCount = copy.followCount; followerCount = copy.followerCount;
        momentCount = copy.momentCount; userType = copy.userType; aimCalorie = copy.aimCalorie;
        aimStep = copy.aimStep; tutorialState = copy.tutorialState; height = copy.height;
        weight = copy.weight; mailMaga = copy.mailMaga; friendShare = copy.friendShare;
        snsAccepted = copy.snsAccepted;
    }

    public String getDisplayId() {
        // The id as text; a signed-out profile gives "-1".
        return String.valueOf(userId);
    }

    /**
     * The name shown for a user who has not set one.
     */
    public static String defaultName(long userId) {
        // For example, id 42 gives User42.
        return "User" + userId;
    }

    public String getDefaultName() {
        return defaultName(userId);
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String formatBirthday(String pattern) {
        // Treats birthday as epoch milliseconds and formats it in the default locale and time
        // zone.
        return new SimpleDateFormat(pattern).format(new Date(birthday));
    }

    public String formatAim(Context context) {
        StringBuilder builder = new StringBuilder();
        // The two arrays are paired by index, so aims are listed as diet, muscle, shape, not in
        // bit order. Aim 7 gives all three comma-separated, and aim 0 gives empty text.
        int[] flags = {1, 4, 2};
        int[] names = {StringResourceIds.aim_diet, StringResourceIds.aim_muscle, StringResourceIds.aim_shape};
        for (int i = 0; i != flags.length; ++i) {
            if (hasAim(flags[i])) {
                if (builder.length() != 0) {
                    builder.append(", ");
                }
                builder.append(context.getString(names[i]));
            }
        }
        return builder.toString();
    }

    /**
     * Gender 1 male, 2 female, 0 other; -1 is not set.
     */
    public String formatGender(Context context) {
        switch (gender) {
            case 1:
                return context.getString(StringResourceIds.gender_male);
            case 2:
                return context.getString(StringResourceIds.gender_female);
            case 0:
                return context.getString(StringResourceIds.gender_other);
            default:
                return "";
        }
    }

    public static int parseGender(String text, Context context) {
        // Compares exactly against the localized labels. Any text that is neither the male nor the
        // female label gives 0, so the other label and unknown text both map to 0.
        if (text.equals(context.getString(StringResourceIds.gender_male))) {
            return 1;
        }
        if (text.equals(context.getString(StringResourceIds.gender_female))) {
            return 2;
        }
        return 0;
    }

    /**
     * Levels 1 to 3; 0 is not set.
     */
    public String formatLevel(Context context) {
        switch (level) {
            case 1:
                return context.getString(StringResourceIds.level_1);
            case 2:
                return context.getString(StringResourceIds.level_2);
            case 3:
                return context.getString(StringResourceIds.level_3);
            default:
                return "";
        }
    }

    public static int parseLevel(String text, Context context) {
        // Any text other than the level 2 or 3 label gives 1, including the empty text shown for
        // an unset level, so parsing formatLevel's output turns 0 into 1.
        if (text.equals(context.getString(StringResourceIds.level_2))) {
            return 2;
        }
        if (text.equals(context.getString(StringResourceIds.level_3))) {
            return 3;
        }
        return 1;
    }

    public static boolean isLoggedIn(Context context) {
        // Reads the stored id, not this object's userId.
        return UserPreferences.getInstance(context).getUserId() != -1;
    }

    /**
     * Subscriptions are sold once the server configuration has named a subscription product.
     */
    public static boolean isBillingEnabled(Context context) {
        UserPreferences preferences = UserPreferences.getInstance(context);
        // True if either the monthly or the yearly product name is non-empty.
        return !TextUtils.isEmpty(preferences.getPremiumMonthly()) || !TextUtils.isEmpty(preferences.getPremiumYearly());
    }

    /**
     * Premium content is locked for users without a subscription (the callers ask hasPremium()).
     */
    public static boolean isPremiumRequired(Context context) {
        return true;
    }

    /**
     * Starts signed out: userId and gender are -1, strings are empty, and everything else is zero
     * or false.
     */
    public UserProfile() {
    }

    // Reads in the order writeToParcel writes.
    protected UserProfile(Parcel in) {
        userId = in.readLong();
        birthday = in.readLong();
        inviteCode = in.readLong();
        medal = in.readLong();
        startDate = in.readLong();
        email = in.readString();
        requestPassword = in.readString();
        userName = in.readString();
        avatarUrl = in.readString();
        introduction = in.readString();
        backImage = in.readString();
        loginType = in.readInt();
        aim = in.readInt();
        gender = in.readInt();
        level = in.readInt();
        workoutLevel = in.readInt();
        runningLevel = in.readInt();
        coin = in.readInt();
        followCount = in.readInt();
        followerCount = in.readInt();
        momentCount = in.readInt();
        userType = in.readInt();
        aimCalorie = in.readInt();
        aimStep = in.readInt();
        tutorialState = in.readInt();
        height = in.readFloat();
        weight = in.readFloat();
        // Booleans travel as ints; only 1 reads back as true.
        mailMaga = in.readInt() == 1;
        friendShare = in.readInt() == 1;
        snsAccepted = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Adding, removing or reordering a write needs the same change in the Parcel constructor
        // and in copyFrom, or every later field is read from the wrong place.
        out.writeLong(userId);
        out.writeLong(birthday);
        out.writeLong(inviteCode);
        out.writeLong(medal);
        out.writeLong(startDate);
        out.writeString(email);
        out.writeString(requestPassword);
        out.writeString(userName);
        out.writeString(avatarUrl);
        out.writeString(introduction);
        out.writeString(backImage);
        out.writeInt(loginType);
        out.writeInt(aim);
        out.writeInt(gender);
        out.writeInt(level);
        out.writeInt(workoutLevel);
        out.writeInt(runningLevel);
        out.writeInt(coin);
        out.writeInt(followCount);
        out.writeInt(followerCount);
        out.writeInt(momentCount);
        out.writeInt(userType);
        out.writeInt(aimCalorie);
        out.writeInt(aimStep);
        out.writeInt(tutorialState);
        out.writeFloat(height);
        out.writeFloat(weight);
        out.writeInt(mailMaga ? 1 : 0);
        out.writeInt(friendShare ? 1 : 0);
        out.writeInt(snsAccepted ? 1 : 0);
    }

    /**
     * Used by the platform to rebuild profiles, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
