package unnamed;

import android.text.TextUtils;

import jp.velberia.fitness.fitness.BaseApplication;

/**
 * Medal flags: each medal is one bit of the user's medal value (medal n is bit 1 << n).
 */
public class MedalParser {

    /**
     * Sets the medal's bit in the profile and the preferences, tells the medal screens, and sends
     * the medal value to the server (editProfile flag 512). Offline, logged out, or when the
     * server refuses, pending-upload bit 1 is kept so the next profile sync sends it. Runs on the
     * executor: it may wait on the network.
     */
    public static void unlockMedal(BaseApplication app, long bit) {
        synchronized (MedalParser.class) {
            app.userProfile.medal |= bit;
            app.preferences.setMedal(app.userProfile.medal);
        }
        DatabaseManager.notifyChange2("dummy_get_user_data");
        if (app.userProfile.userId == -1L || !NetworkUtils.isNetworkAvailable(app)
                || app.serverApi.editProfile(512, app.userProfile, app.userProfile).code != 1) {
            app.preferences.setDataNeedUpload(app.preferences.getDataNeedUpload() | 1);
        }
    }

    /** How many medals the medal value holds (its set bits). */
    public static int countMedals(long medals) {
        return Long.bitCount(medals);
    }

    /**
     * The server's medal text, medal numbers separated by commas ("0,2,9"), as medal bits.
     * Empty text, and any part that is not a number from 0 to 62, gives no bit.
     */
    public static long parse(String medals) {
        long bits = 0;
        if (TextUtils.isEmpty(medals)) {
            return bits;
        }
        for (String part : medals.split(",")) {
            try {
                int number = Integer.parseInt(part.trim());
                if (number >= 0 && number < 63) {
                    bits |= 1L << number;
                }
            } catch (NumberFormatException e) {
                Logger.warn("MedalParser", "Not a medal number: " + part);
            }
        }
        return bits;
    }

    /** The name of the medal whose bit is given (medal n is bit 1 << n). */
    public static int getTitleRes(long bit) {
        return MedalAdapter.MEDAL_NAMES[Long.numberOfTrailingZeros(bit)];
    }

    /** The medal's image, as the medal list shows it: won or not yet won. */
    public static int getImageRes(long bit, boolean won) {
        return won ? DrawableIds.level_current : DrawableIds.level_high;
    }

    /**
     * The medal that the given number of workouts earns (the first, the 10th and the 50th
     * workout: medals 1, 3 and 16, which no other screen unlocks), or 0 when the count earns none.
     */
    public static long computeNextMilestone(int workoutCount, long startDate) {
        switch (workoutCount) {
            case 1:
                return 1L << 1;
            case 10:
                return 1L << 3;
            case 50:
                return 1L << 16;
            default:
                return 0;
        }
    }
}
