/*
 * Wraps the app's default SharedPreferences as a lazily created shared instance, with a typed
 * getter and setter per key. Each single-key setter opens its own editor and calls apply, so the
 * in-memory value changes at once and the disk write happens in the background. saveUserProfile,
 * saveFullUserProfile and clearUserData batch many keys into one editor so those keys change
 * together. Getters return a per-key default when a key is absent, so a getter and its setter must
 * spell the key identically. Some values are packed: id lists as newline-terminated text, notice
 * data as a value plus a flag bit, and the purchase as JSON text.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class UserPreferences
{
    /**
     * Created on the first getInstance call and reused afterwards; nothing in this class resets
     * it.
     */
    public static UserPreferences instance;
    public Context                context;
    public SharedPreferences      preferences;

    public UserPreferences(Context context)
    {
        // Keeping the application context lets the shared instance outlive the Activity that first
        // asked for it without holding on to that Activity.
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized UserPreferences getInstance(Context context)
    {
        // Only the first caller's context is used, and later calls ignore their argument. Because
        // the method is synchronized, two threads cannot each create a separate instance.
        if (instance == null)
        {
            instance = new UserPreferences(context);
        }
        return instance;
    }

    public int getFollowerCount()
    {
        // follower_count and follow_count are separate keys. Both profile save methods write both
        // keys, and clearUserData sets both to 0.
        return preferences.getInt("follower_count", 0);
    }

    public String getSerialNumber()
    {
        // Returns null, not an empty string, when no serial number has been stored.
        return preferences.getString("serial_number", null);
    }

    public void setInviteDesc(String inviteDesc)
    {
        preferences.edit().putString("invite_desc", inviteDesc).apply();
    }

    public void setSoundVolume(int soundVolume)
    {
        preferences.edit().putInt("sound_volume", soundVolume).apply();
    }

    public boolean isFriendShare()
    {
        return preferences.getBoolean("friend_share", false);
    }

    public boolean isSerialServerStatus()
    {
        // Reads true until setSerialServerStatus stores false; clearUserData does not touch this
        // key.
        return preferences.getBoolean("serial_server_status", true);
    }

    public void setInviteFirstDone(boolean inviteFirstDone)
    {
        preferences.edit().putBoolean("invite_first_done", inviteFirstDone).apply();
    }

    public void setStartCount(int startCount)
    {
        preferences.edit().putInt("start_count", startCount).apply();
    }

    public int getGender()
    {
        // Returns -1 when unset, the same value clearUserData writes, so a cleared profile and a
        // never-filled one read alike.
        return preferences.getInt("gender", -1);
    }

    public long getSerialTimestamp()
    {
        return preferences.getLong("serial_timestamp", 0);
    }

    public void setInviteShare(String inviteShare)
    {
        preferences.edit().putString("invite_share", inviteShare).apply();
    }

    public void setUuid(String uuid)
    {
        preferences.edit().putString("uuid", uuid).apply();
    }

    public float getHeight()
    {
        // Returns 0 when unset and also after clearUserData, which writes 0 for both height and
        // weight.
        return preferences.getFloat("height", 0);
    }

    public String getShoppingUrl()
    {
        // Returns an empty string when no shopping URL has been stored.
        return preferences.getString("shopping_url", "");
    }

    public void setInviteSwitch(boolean inviteSwitch)
    {
        preferences.edit().putBoolean("invite_switch", inviteSwitch).apply();
    }

    public void saveUserProfile(UserProfile userProfile)
    {
        // Writes only the public profile keys, in one editor, so they become visible together.
        // Email, birthday, level, height and the other account keys keep their stored values;
        // saveFullUserProfile covers these keys and more.
        preferences.edit().putLong("user_id", userProfile.userId).putString("user_name", userProfile.userName)
                .putInt("gender", userProfile.gender).putString("avatar_url", userProfile.avatarUrl).putString("introduction", userProfile.introduction)
                .putString("back_image", userProfile.backImage).putInt("follow_count", userProfile.followCount)
                .putInt("follower_count", userProfile.followerCount).putInt("moment_count", userProfile.momentCount).putInt("user_type", userProfile.userType)
                .apply();
    }

    public boolean isInputProfile()
    {
        // Returns false when unset; clearUserData also writes false.
        return preferences.getBoolean("input_profile", false);
    }

    public boolean isShowTutorial()
    {
        // Reads true until setShowTutorial(false) is stored.
        return preferences.getBoolean("show_tutorial", true);
    }

    public void setJoinedCourseLastTime(String joinedCourseLastTime)
    {
        preferences.edit().putString("joinedcourse_lasttime", joinedCourseLastTime).apply();
    }

    public void setUserId(long userId)
    {
        preferences.edit().putLong("user_id", userId).apply();
    }

    /**
     * Written by saveFullUserProfile and setSnsAccepted, and reset to false by clearUserData.
     */
    public boolean isSnsAccepted()
    {
        return preferences.getBoolean("sns_accepted", false);
    }

    public void setLevel(int level)
    {
        preferences.edit().putInt("level", level).apply();
    }

    public void setUserName(String userName)
    {
        preferences.edit().putString("user_name", userName).apply();
    }

    public String getIntroduction()
    {
        return preferences.getString("introduction", "");
    }

    public int getSoundVolume()
    {
        // This default holds only until setSoundVolume stores a value; clearUserData leaves the
        // key alone.
        return preferences.getInt("sound_volume", 0xffffff);
    }

    public void setLoginBonus(long lastLoginBonus)
    {
        preferences.edit().putLong("login_bonus", lastLoginBonus).apply();
    }

    public void setW0Image(String w0Image)
    {
        preferences.edit().putString("w0_image", w0Image).apply();
    }

    public long getInviteCode()
    {
        // Returns 0 when unset or after clearUserData; saveFullUserProfile and setInviteCode write
        // it.
        return preferences.getLong("invite_code", 0);
    }

    public int getStartCount()
    {
        return preferences.getInt("start_count", 0);
    }

    public void setLoginBonusCoin(int loginBonusCoin)
    {
        preferences.edit().putInt("login_bonus_coin", loginBonusCoin).apply();
    }

    public void setWeight(float weight)
    {
        preferences.edit().putFloat("weight", weight).apply();
    }

    public String getInviteDesc()
    {
        return preferences.getString("invite_desc", "");
    }

    public String getUuid()
    {
        // Returns null until setUuid stores a value; clearUserData does not reset it.
        return preferences.getString("uuid", null);
    }

    public void setLoginType(int loginType)
    {
        preferences.edit().putInt("login_type", loginType).apply();
    }

    public void setHealthLastModified(String healthLastModified)
    {
        // The key mixes lower and upper case. getHealthLastModified and clearUserData spell it the
        // same way, and any new use must match it exactly.
        preferences.edit().putString("health_last_MODIFIED", healthLastModified).apply();
    }

    public boolean isInviteFirstDone()
    {
        return preferences.getBoolean("invite_first_done", false);
    }

    public long getUserId()
    {
        // Returns -1 both before any user id is stored and after clearUserData, which writes -1,
        // so callers cannot tell those two states apart.
        return preferences.getLong("user_id", -1);
    }

    public void setLogoutTimestamp(long logoutTimestamp)
    {
        preferences.edit().putLong("logout_timestamp", logoutTimestamp).apply();
        // Storing the timestamp also resets the reminder alarms, passing 2 when the timestamp is 0
        // and 0 otherwise. clearUserData writes logout_timestamp directly, so it does not trigger
        // this reset.
        ReminderManager.getInstance(context).resetAlarms(logoutTimestamp == 0 ? 2 : 0);
    }

    public void setWorkoutLevel(int workoutLevel)
    {
        preferences.edit().putInt("workout_level", workoutLevel).apply();
    }

    public String getInviteShare()
    {
        return preferences.getString("invite_share", "");
    }

    public String getUserName()
    {
        // Returns null when never set but an empty string after clearUserData, so a caller that
        // checks only for null will see an empty name after clearing.
        return preferences.getString("user_name", null);
    }

    public void setMailMaga(boolean mailMaga)
    {
        preferences.edit().putBoolean("mail_maga", mailMaga).apply();
    }

    public void setWorkoutOrder(String workoutOrder)
    {
        preferences.edit().putString("workout_order", workoutOrder).apply();
    }

    public String getJoinedCourseLastTime()
    {
        return preferences.getString("joinedcourse_lasttime", "");
    }

    public int getUserType()
    {
        return preferences.getInt("user_type", 0);
    }

    public void setMedal(long medal)
    {
        preferences.edit().putLong("medal", medal).apply();
    }

    public long getMedal()
    {
        // Written by setMedal and saveFullUserProfile, and reset to 0 by clearUserData.
        return preferences.getLong("medal", 0);
    }

    public void setYunmaiEntry(boolean yunmaiEntry)
    {
        preferences.edit().putBoolean("yunmai_entry", yunmaiEntry).apply();
    }

    public int getLevel()
    {
        return preferences.getInt("level", 0);
    }

    public String getW0Image()
    {
        return preferences.getString("w0_image", null);
    }

    public void setMedalCoin(String medalCoin)
    {
        preferences.edit().putString("medal_coin", medalCoin).apply();
    }

    public int getLoginBonusCoin()
    {
        return preferences.getInt("login_bonus_coin", 0);
    }

    public float getWeight()
    {
        return preferences.getFloat("weight", 0);
    }

    public void setMediaTags(String mediaTags)
    {
        preferences.edit().putString("media_tags", mediaTags).apply();
    }

    public int getLoginType()
    {
        return preferences.getInt("login_type", 0);
    }

    public String getHealthLastModified()
    {
        return preferences.getString("health_last_MODIFIED", "");
    }

    public void setMenstruationCycle(int menstruationCycle)
    {
        preferences.edit().putInt("menstruation_cycle", menstruationCycle).apply();
    }

    public long getLogoutTimestamp()
    {
        // Returns 0 when never set. After clearUserData it holds the time of that clear, and
        // setLogoutTimestamp(0) puts it back to 0.
        return preferences.getLong("logout_timestamp", 0);
    }

    public int getWorkoutLevel()
    {
        return preferences.getInt("workout_level", 0);
    }

    public void setMenstruationDays(int menstruationDays)
    {
        preferences.edit().putInt("menstruation_days", menstruationDays).apply();
    }

    public boolean isMailMaga()
    {
        return preferences.getBoolean("mail_maga", false);
    }

    public String getWorkoutOrder()
    {
        return preferences.getString("workout_order", null);
    }

    public void setMissionDistanceValue(float missionDistanceValue)
    {
        preferences.edit().putFloat("mission_distance_value", missionDistanceValue).apply();
    }

    public void saveFullUserProfile(UserProfile userProfile)
    {
        // Writes a superset of saveUserProfile's keys, adding account data such as email,
        // birthday, level, password, coins and goals, all in one editor. weight and login_type are
        // not written here and keep their earlier values.
        preferences.edit().putLong("user_id", userProfile.userId).putString("email", userProfile.email)
                .putString("user_name", userProfile.userName).putInt("gender", userProfile.gender).putLong("birthday", userProfile.birthday)
                .putInt("level", userProfile.level).putString("avatar_url", userProfile.avatarUrl).putString("request_password", userProfile.requestPassword)
                .putFloat("height", userProfile.height).putInt("coin", userProfile.coin).putInt("workout_level", userProfile.workoutLevel)
                .putInt("running_level", userProfile.runningLevel).putLong("medal", userProfile.medal).putBoolean("mail_maga", userProfile.mailMaga)
                .putLong("invite_code", userProfile.inviteCode).putBoolean("friend_share", userProfile.friendShare).putInt("aim", userProfile.aim)
                .putString("introduction", userProfile.introduction).putString("back_image", userProfile.backImage)
                .putInt("follow_count", userProfile.followCount).putInt("follower_count", userProfile.followerCount)
                .putInt("moment_count", userProfile.momentCount).putInt("user_type", userProfile.userType)
                .putBoolean("sns_accepted", userProfile.snsAccepted).putInt("aim_calorie", userProfile.aimCalorie)
                .putInt("aim_step", userProfile.aimStep).apply();
    }

    public void setMissionPaceValue(float missionPaceValue)
    {
        preferences.edit().putFloat("mission_pace_value", missionPaceValue).apply();
    }

    public int[] getMedalCoinValues()
    {
        // When medal_coin was never set, null is passed to ResponseParser.parseCoinArray, so that
        // parser decides the result for the unset case.
        return ResponseParser.parseCoinArray(preferences.getString("medal_coin", null));
    }

    public void clearUserData()
    {
        // Resets the account keys in one editor, mostly to the defaults the getters return, for
        // example user_id to -1 and gender to -1. putString with null removes owned_courses, so
        // getOwnedCourses then returns an empty list. logout_timestamp is set to the current time
        // rather than 0. Keys not listed here keep their values, such as uuid, the device ids,
        // purchased_knowledge, session_id, and the reminder and bgm settings.
        preferences.edit().putLong("user_id", -1).putString("request_password", "")
                .putInt("login_type", 0).putString("avatar_url", "").putString("user_name", "")
                .putString("email", "").putInt("gender", -1).putFloat("weight", 0)
                .putFloat("height", 0).putInt("aim", 0).putInt("level", 0).putLong("birthday", 0)
                .putLong("exercise_last_id", 0).putLong("run_record_last_id", 0)
                .putString("reminder_last_time", "").putString("health_last_MODIFIED", "")
                .putInt("coin", 0).putInt("workout_level", 0).putInt("running_level", 0)
                .putLong("medal", 0).putString("owned_courses", null)
                .putBoolean("input_profile", false).putLong("login_bonus", 0)
                .putBoolean("mail_maga", false).putLong("invite_code", 0)
                .putBoolean("invite_first_done", false).putBoolean("friend_share", false)
                .putLong("logout_timestamp", System.currentTimeMillis()).putString("introduction", "")
                .putString("back_image", "").putInt("follow_count", 0).putInt("follower_count", 0)
                .putInt("moment_count", 0).putInt("user_type", 0)
                .putBoolean("sns_accepted", false).putInt("aim_calorie", 0)
                .putInt("aim_step", 0).apply();
    }

    public void setMissionTimeValue(float missionTimeValue)
    {
        preferences.edit().putFloat("mission_time_value", missionTimeValue).apply();
    }

    public String getMediaTags()
    {
        return preferences.getString("media_tags", "");
    }

    public void setActivity(int activity)
    {
        preferences.edit().putInt("activity", activity).apply();
    }

    public void setMissionType(int missionType)
    {
        preferences.edit().putInt("mission_type", missionType).apply();
    }

    public int getMenstruationCycle()
    {
        // Returns 0 when unset; clearUserData leaves both menstruation keys alone.
        return preferences.getInt("menstruation_cycle", 0);
    }

    public void setAim(int aim)
    {
        preferences.edit().putInt("aim", aim).apply();
    }

    public void setMomentCount(int momentCount)
    {
        preferences.edit().putInt("moment_count", momentCount).apply();
    }

    public int getMenstruationDays()
    {
        return preferences.getInt("menstruation_days", 0);
    }

    public void setAimCalorie(int aimCalorie)
    {
        preferences.edit().putInt("aim_calorie", aimCalorie).apply();
    }

    // The lowest bit holds the flag, the remaining bits hold the value.
    public void setMomentNoticeData(long momentNoticeData, boolean hasNewNotice)
    {
        // For example, 5 with the flag true stores (5 << 1) + 1 = 11, and 5 with the flag false
        // stores 10. A value of 2^62 or more loses its top bit in the shift and reads back
        // changed.
        preferences.edit().putLong("moment_notice_data", (momentNoticeData << 1) + (hasNewNotice ? 1 : 0)).apply();
    }

    public float getMissionDistanceValue()
    {
        // The mission defaults are 5.0f for distance, 300 for pace and 600.0f for time, and each
        // holds until its setter stores a value.
        return preferences.getFloat("mission_distance_value", 5.0f);
    }

    public void setAimDialogCount(int aimDialogCount)
    {
        preferences.edit().putInt("aim_dialog_count", aimDialogCount).apply();
    }

    // The lowest bit holds the flag, the remaining bits hold the value.
    public void setNoticeData(long noticeData, boolean hasNewNotice)
    {
        // Uses the same packing as setMomentNoticeData under the notice_data key, and
        // getNoticeData unpacks it.
        preferences.edit().putLong("notice_data", (noticeData << 1) + (hasNewNotice ? 1 : 0)).apply();
    }

    public float getMissionPaceValue()
    {
        return preferences.getFloat("mission_pace_value", 300);
    }

    public void setAimStep(int aimStep)
    {
        preferences.edit().putInt("aim_step", aimStep).apply();
    }

    public void setOldDeviceId(long oldDeviceId)
    {
        preferences.edit().putLong("old_device_id", oldDeviceId).apply();
    }

    public float getMissionTimeValue()
    {
        return preferences.getFloat("mission_time_value", 600.0f);
    }

    public void setAvatarUrl(String avatarUrl)
    {
        preferences.edit().putString("avatar_url", avatarUrl).apply();
    }

    public void setOldUserId(long oldUserId)
    {
        preferences.edit().putLong("old_user_id", oldUserId).apply();
    }

    public int getMissionType()
    {
        return preferences.getInt("mission_type", 0);
    }

    public void setBackImage(String backImage)
    {
        preferences.edit().putString("back_image", backImage).apply();
    }

    // Stored as newline-terminated course ids.
    public void setOwnedCourses(ArrayList arraylist)
    {
        StringBuilder stringbuilder = new StringBuilder();
        
        // A null list stores an empty string, which getOwnedCourses reads back as an empty list.
        // Each element must be a Long: another type fails the cast, and a null element fails
        // unboxing. For example, [12, 34] is stored as 12\n34\n.
        if (arraylist != null)
        {
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext();)
            {
                long l = ((Long)iterator.next()).longValue();
                stringbuilder.append(String.valueOf(l));
                stringbuilder.append('\n');
            }

        }
        preferences.edit().putString("owned_courses", stringbuilder.toString()).apply();
    }

    public int getActivity()
    {
        // Returns 1, not 0, when unset.
        return preferences.getInt("activity", 1);
    }

    public int getMomentCount()
    {
        return preferences.getInt("moment_count", 0);
    }

    public void setBannerLatestId(long bannerLatestId)
    {
        preferences.edit().putLong("banner_latest_id", bannerLatestId).apply();
    }

    public void setPopupId(int popupId)
    {
        preferences.edit().putInt("popup_id", popupId).apply();
    }

    public int getAim()
    {
        return preferences.getInt("aim", 0);
    }

    public Pair getMomentNoticeData()
    {
        long data = preferences.getLong("moment_notice_data", 0);
        // Reverses the packing: 11 >> 1 = 5 and 11 % 2 = 1 give (5, true). With nothing stored the
        // pair is (0, false).
        return new Pair<Long, Boolean>(data >> 1, (data % 2) == 1);
    }

    public void setBannerShowBadge(boolean bannerShowBadge)
    {
        preferences.edit().putBoolean("banner_show_badge", bannerShowBadge).apply();
    }

    public void setPremiumAmount(String premiumAmount)
    {
        preferences.edit().putString("premium_amount", premiumAmount).apply();
    }

    public int getAimCalorie()
    {
        return preferences.getInt("aim_calorie", 0);
    }

    public Pair getNoticeData()
    {
        long data = preferences.getLong("notice_data", 0);
        // Unpacks notice_data the same way as getMomentNoticeData.
        return new Pair<Long, Boolean>(data >> 1, (data % 2) == 1);
    }

    public void setBgmList(String bgmList)
    {
        preferences.edit().putString("bgm_list", bgmList).apply();
    }

    public void setPremiumAmountYearly(String sPremiumAmount, int premiumAmountYearlyPrice)
    {
        // Writes the yearly price text and its integer price in one editor so the two stay in
        // step. Each getter has its own default when unset.
        preferences.edit().putString("premium_amount_yearly",  sPremiumAmount).putInt("premium_amount_yearly_price", premiumAmountYearlyPrice).apply();
    }

    public int getAimDialogCount()
    {
        return preferences.getInt("aim_dialog_count", 0);
    }

    public long getOldDeviceId()
    {
        // Returns -1 when unset, as getOldUserId, getDeviceId, getCoinUserId, getBannerLatestId
        // and getPopupId also do.
        return preferences.getLong("old_device_id", -1);
    }

    public void setBgmName(long bgmId, String bgmName)
    {
        // Each track gets its own key built from its id, so id 7 uses bgm_name_7. getBgmName must
        // build the key the same way.
        preferences.edit().putString("bgm_name_" + String.valueOf(bgmId), bgmName).apply();
    }

    public void setPremiumMonthly(String premiumAmount)
    {
        preferences.edit().putString("premium_monthly", premiumAmount).apply();
    }

    public int getAimStep()
    {
        return preferences.getInt("aim_step", 0);
    }

    public long getOldUserId()
    {
        return preferences.getLong("old_user_id", -1);
    }

    public void setBgmSwitch(boolean bgmSwitch)
    {
        preferences.edit().putBoolean("bgm_switch", bgmSwitch).apply();
    }

    public void setPremiumPurchase(Purchase purchase)
    {
        // A null purchase stores an empty string, which getPremiumPurchase turns back into null.
        preferences.edit().putString("premium_purchase", purchase == null ? "" : purchase.b()).apply();
    }

    public String getAvatarUrl()
    {
        return preferences.getString("avatar_url", "");
    }

    public ArrayList getOwnedCourses()
    {
        String stored = preferences.getString("owned_courses", "");
        ArrayList arraylist = new ArrayList();
        // After clearUserData the key is removed, so this empty list is what is returned then.
        if (TextUtils.isEmpty(stored))
        {
            return arraylist;
        }
        StringBuilder stringbuilder = new StringBuilder();
        int i = 0;

        // Each newline ends one id, so 12\n34\n yields [12, 34]. Characters after the last newline
        // are never added, and an empty or non-numeric segment makes Long.parseLong throw
        // NumberFormatException.
        while (i != stored.length()) 
        {
            char c = stored.charAt(i);
            if (c == '\n')
            {
                arraylist.add(Long.parseLong(stringbuilder.toString()));
                // Emptying the builder makes the next id start from a clean buffer instead of
                // being appended to the previous digits.
                stringbuilder.delete(0, stringbuilder.length());
            }
            else
            {
                stringbuilder.append(c);
            }
            i++;
        }
        return arraylist;
    }

    public void setBirthday(long birthday)
    {
        preferences.edit().putLong("birthday", birthday).apply();
    }

    public void setPremiumYearly(String premiumAmount)
    {
        preferences.edit().putString("premium_yearly", premiumAmount).apply();
    }

    public String getBackImage()
    {
        return preferences.getString("back_image", "");
    }

    public int getPopupId()
    {
        return preferences.getInt("popup_id", -1);
    }

    public void setCalendarWeekStart(int calendarWeekStart)
    {
        preferences.edit().putInt("calendar_week_start", calendarWeekStart).apply();
    }

    public void setPurchasedKnowledge(ArrayList list)
    {
        StringBuilder stringbuilder = new StringBuilder();
        // Unlike setOwnedCourses, this method has no null check, so the list must not be null. The
        // stored format is the same newline-terminated ids.
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            long l = ((Long)iterator.next()).longValue();
            stringbuilder.append(String.valueOf(l));
            stringbuilder.append('\n');
        }

        preferences.edit().putString("purchased_knowledge", stringbuilder.toString()).apply();
    }

    public long getBannerLatestId()
    {
        return preferences.getLong("banner_latest_id", -1);
    }

    public String getPremiumAmount()
    {
        // Returns a fixed price text until setPremiumAmount stores one.
        return preferences.getString("premium_amount", "\u00A5480");
    }

    public void setCoin(int coin)
    {
        preferences.edit().putInt("coin", coin).apply();
    }

    public void setR0Image(String r0Image)
    {
        preferences.edit().putString("r0_image", r0Image).apply();
    }

    public boolean isBannerShowBadge()
    {
        return preferences.getBoolean("banner_show_badge", false);
    }

    public String getPremiumAmountYearly()
    {
        return preferences.getString("premium_amount_yearly", "\u00A54980");
    }

    public void setCoinUserId(long coinUserId)
    {
        preferences.edit().putLong("coin_user_id", coinUserId).apply();
    }

    public void setRankingCourses(RankingCourse courses[])
    {
        StringBuilder stringbuilder = new StringBuilder();
        // Each course becomes three newline-terminated lines: id, name and note, so two courses
        // give six lines. A null name or note is written as the text null, and a newline inside
        // either one adds an extra line.
        for (int i = 0; i < courses.length; i++)
        {
            stringbuilder.append(String.valueOf(courses[i].id));
            stringbuilder.append("\n");
            stringbuilder.append(courses[i].name);
            stringbuilder.append("\n");
            stringbuilder.append(courses[i].note);
            stringbuilder.append("\n");
        }
        preferences.edit().putString("ranking_courses", stringbuilder.toString()).apply();
    }

    public String getBgmList()
    {
        // Returns null, not an empty string, until setBgmList stores a value.
        return preferences.getString("bgm_list", null);
    }

    public int getPremiumAmountYearlyPrice()
    {
        return preferences.getInt("premium_amount_yearly_price", 415);
    }

    public void setCouponDescription(String couponDescription)
    {
        preferences.edit().putString("coupon_description", couponDescription).apply();
    }

    public void setRemindDistanceFlag(boolean remindDistanceFlag)
    {
        preferences.edit().putBoolean("remind_distance_flag", remindDistanceFlag).apply();
    }

    public String getBgmName(long bgmId)
    {
        return preferences.getString("bgm_name_" + String.valueOf(bgmId), null);
    }

    public String getPremiumMonthly()
    {
        return preferences.getString("premium_monthly", "");
    }

    public void setDataNeedUpload(int dateNeedUpload)
    {
        // Logs every call at error level under the tag SPUtil before storing the value.
        Logger.error("SPUtil", "#setDataNeedUpload called: " + dateNeedUpload);
        preferences.edit().putInt("data_need_upload", dateNeedUpload).apply();
    }

    public void setRemindDistanceValue(float remindDistanceValue)
    {
        preferences.edit().putFloat("remind_distance_value", remindDistanceValue).apply();
    }

    public boolean isBgmSwitch()
    {
        return preferences.getBoolean("bgm_switch", true);
    }

    public Purchase getPremiumPurchase()
    {
        String json = preferences.getString("premium_purchase", "");
        if (TextUtils.isEmpty(json))
        {
            return null;
        }
        // Rebuilds the purchase from the stored JSON with an empty second argument. If parsing
        // throws JSONException, the stack trace is printed and null is returned, the same result
        // as when nothing is stored.
        Purchase purchase = null;
        try {
            purchase = new Purchase(json, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchase;
    }

    public void setDeviceCode(String deviceCode)
    {
        preferences.edit().putString("device_code", deviceCode).apply();
    }

    public void setRemindFlag(boolean remindFlag)
    {
        preferences.edit().putBoolean("remind_flag", remindFlag).apply();
    }

    public long getBirthday()
    {
        // Returns 0 when unset and after clearUserData.
        return preferences.getLong("birthday", 0);
    }

    public String getPremiumYearly()
    {
        return preferences.getString("premium_yearly", "");
    }

    public void setDeviceId(long deviceId)
    {
        preferences.edit().putLong("device_id", deviceId).apply();
    }

    public void setRemindTimeFlag(boolean remindTimeFlag)
    {
        preferences.edit().putBoolean("remind_time_flag", remindTimeFlag).apply();
    }

    public int getCalendarWeekStart()
    {
        return preferences.getInt("calendar_week_start", 0);
    }

    public ArrayList getPurchasedKnowledge()
    {
        // The default is null, which TextUtils.isEmpty treats like an empty string, so an unset
        // key yields an empty list. Parsing then works as in getOwnedCourses.
        String stored = preferences.getString("purchased_knowledge", null);
        ArrayList arraylist = new ArrayList();
        if (TextUtils.isEmpty(stored))
        {
            return arraylist;
        }
        StringBuilder stringbuilder = new StringBuilder();
        int i = 0;

        while (i != stored.length()) 
        {
            char c = stored.charAt(i);
            if (c == '\n')
            {
                arraylist.add(Long.parseLong(stringbuilder.toString()));
                stringbuilder.delete(0, stringbuilder.length());
            }
            else
            {
                stringbuilder.append(c);
            }
            i++;
        }
        return arraylist;
    }

    public void setExerciseLastId(long exerciseLastId)
    {
        preferences.edit().putLong("exercise_last_id", exerciseLastId).apply();
    }

    public void setRemindTimeValue(float remindTimeValue)
    {
        preferences.edit().putFloat("remind_time_value", remindTimeValue).apply();
    }

    public long getCoinUserId()
    {
        return preferences.getLong("coin_user_id", -1);
    }

    public String getR0Image()
    {
        return preferences.getString("r0_image", null);
    }

    public void setFireTvCompleteCount(int fireTvCompleteCount)
    {
        preferences.edit().putInt("fire_tv_complete_count", fireTvCompleteCount).apply();
    }

    public void setRemindVoiceVolume(float remindVoiceVolume)
    {
        preferences.edit().putFloat("remind_voice_volume", remindVoiceVolume).apply();
    }

    public String getCouponDescription()
    {
        return preferences.getString("coupon_description", "");
    }

    public boolean isRemindDistanceFlag()
    {
        // remind_flag, remind_distance_flag and remind_time_flag all default to true, and
        // clearUserData leaves them unchanged.
        return preferences.getBoolean("remind_distance_flag", true);
    }

    public void setFireTvFirstStartFlag(boolean hasFireTvFirstStart)
    {
        preferences.edit().putBoolean("fire_tv_first_start_flag", hasFireTvFirstStart).apply();
    }

    public boolean isFireTvFirstStartFlag()
    {
        return preferences.getBoolean("fire_tv_first_start_flag", false);
    }

    public void setReminderLastTime(String reminderLastTime)
    {
        preferences.edit().putString("reminder_last_time", reminderLastTime).apply();
    }

    public int getDataNeedUpload()
    {
        // Returns 0 when unset; every write goes through setDataNeedUpload, which logs the new
        // value.
        return preferences.getInt("data_need_upload", 0);
    }

    public float getRemindDistanceValue()
    {
        // The reminder value defaults are 1 for distance, 300.0f for time and 0.5f for voice
        // volume, each used until its setter runs.
        return preferences.getFloat("remind_distance_value", 1);
    }

    public void setFirstStart(boolean firstStart)
    {
        preferences.edit().putBoolean("first_start", firstStart).apply();
    }

    public void setRequestPassword(String password)
    {
        preferences.edit().putString("request_password", password).apply();
    }

    public String getDeviceCode()
    {
        return preferences.getString("device_code", null);
    }

    public boolean isRemindFlag()
    {
        return preferences.getBoolean("remind_flag", true);
    }

    public void setFirstStartTimestamp(long firstStartTimestamp)
    {
        preferences.edit().putLong("first_start_timestamp", firstStartTimestamp).apply();
    }

    public void setRunRecordLastId(long runRecordLastId)
    {
        preferences.edit().putLong("run_record_last_id", runRecordLastId).apply();
    }

    public long getDeviceId()
    {
        return preferences.getLong("device_id", -1);
    }

    public boolean isRemindTimeFlag()
    {
        return preferences.getBoolean("remind_time_flag", true);
    }

    public void setFitnessLevels(String fitnessLevels)
    {
        preferences.edit().putString("fitness_levels", fitnessLevels).apply();
    }

    public void setRunningLevel(int runningLevel)
    {
        preferences.edit().putInt("running_level", runningLevel).apply();
    }

    public String getEmail()
    {
        // Returns null when never set but an empty string after clearUserData.
        return preferences.getString("email", null);
    }

    public float getRemindTimeValue()
    {
        return preferences.getFloat("remind_time_value", 300.0f);
    }

    public void setFollowCount(int followCount)
    {
        preferences.edit().putInt("follow_count", followCount).apply();
    }

    public void setRunningLevels(String runningLevels)
    {
        preferences.edit().putString("running_levels", runningLevels).apply();
    }

    /**
     * exercise_last_id and run_record_last_id both default to 0, and clearUserData sets both back
     * to 0.
     */
    public long getExerciseLastId()
    {
        return preferences.getLong("exercise_last_id", 0);
    }

    public float getRemindVoiceVolume()
    {
        return preferences.getFloat("remind_voice_volume", 0.5f);
    }

    public void setFriendShare(boolean friendShare)
    {
        preferences.edit().putBoolean("friend_share", friendShare).apply();
    }

    public void setSerialNumber(String serialNumber)
    {
        preferences.edit().putString("serial_number", serialNumber).apply();
    }

    public int getFireTvCompleteCount()
    {
        // Returns 1 when unset, unlike most counters here, which default to 0.
        return preferences.getInt("fire_tv_complete_count", 1);
    }

    public String getReminderLastTime()
    {
        // Returns an empty string when unset; clearUserData also writes an empty string.
        return preferences.getString("reminder_last_time", "");
    }

    public void setGender(int gender)
    {
        preferences.edit().putInt("gender", gender).apply();
    }

    public void setSerialServerStatus(boolean serialServerStatus)
    {
        preferences.edit().putBoolean("serial_server_status", serialServerStatus).apply();
    }

    public boolean isFirstStart()
    {
        // Reads true until setFirstStart(false) is stored; clearUserData does not touch it.
        return preferences.getBoolean("first_start", true);
    }

    public String getRequestPassword()
    {
        // Returns an empty string when unset; saveFullUserProfile writes it, and clearUserData
        // sets it to an empty string.
        return preferences.getString("request_password", "");
    }

    public void setHeight(float height)
    {
        preferences.edit().putFloat("height", height).apply();
    }

    public void setSerialTimestamp(long serialTimestamp)
    {
        preferences.edit().putLong("serial_timestamp", serialTimestamp).apply();
    }

    public long getFirstStartTimestamp()
    {
        return preferences.getLong("first_start_timestamp", 0);
    }

    public long getRunRecordLastId()
    {
        return preferences.getLong("run_record_last_id", 0);
    }

    public void setInputProfile(boolean inputProfile)
    {
        preferences.edit().putBoolean("input_profile", inputProfile).apply();
    }

    public void setShoppingUrl(String shoppingUrl)
    {
        preferences.edit().putString("shopping_url", shoppingUrl).apply();
    }

    public ArrayList getFitnessLevels()
    {
        // Passes true to ResponseParser.parseLevelList, while getRunningLevels passes false. When
        // the key is unset, an empty string is passed.
        return ResponseParser.parseLevelList(preferences.getString("fitness_levels", ""), true);
    }

    public int getRunningLevel()
    {
        return preferences.getInt("running_level", 0);
    }

    public void setIntroduction(String introduction)
    {
        preferences.edit().putString("introduction", introduction).apply();
    }

    public void setShowTutorial(boolean showTutorial)
    {
        preferences.edit().putBoolean("show_tutorial", showTutorial).apply();
    }

    public int getFollowCount()
    {
        return preferences.getInt("follow_count", 0);
    }

    public ArrayList getRunningLevels()
    {
        return ResponseParser.parseLevelList(preferences.getString("running_levels", ""), false);
    }

    public void setInviteCode(long inviteCode)
    {
        preferences.edit().putLong("invite_code", inviteCode).apply();
    }

    public void setSnsAccepted(boolean snsAccepted)
    {
        preferences.edit().putBoolean("sns_accepted", snsAccepted).apply();
    }

    public long getGuestLaunchTime()
    {
        // Returns 0L when never set; clearUserData leaves this key unchanged.
        return preferences.getLong("guest_launch_time", 0L);
    }

    public void setGuestLaunchTime(long guestLaunchTime)
    {
        preferences.edit().putLong("guest_launch_time", guestLaunchTime).apply();
    }

    public String getSessionId()
    {
        // Returns an empty string when session_id is absent; clearUserData leaves this key
        // unchanged.
        return preferences.getString("session_id", "");
    }

    public boolean isReminderDisabled()
    {
        // Returns false when reminder_disabled is absent; clearUserData does not write it.
        return preferences.getBoolean("reminder_disabled", false);
    }

    public String getPlanLabel()
    {
        // Returns an empty string when plan_label is absent.
        return preferences.getString("plan_label", "");
    }
}
