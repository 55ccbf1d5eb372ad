/*
 * Holds drawable resource ids as static int fields that code reads to choose images. Every id here
 * shares the same upper half and differs only in its low index, and that number must match the one
 * pinned in res/values/public.xml; changing one side alone points code at a different image. The
 * ids run in one consecutive block, then jump to separate blocks for the calendar marks and the
 * premium screen's images.
 */
package unnamed;

/**
 * Drawable resource ids (type byte 0x07) of the app's own images, above those of DrawableIds.
 * Not final, as in the other holders. res/values/public.xml pins each defined drawable to its number here.
 */
public abstract class DrawableRes {
    /**
     * From here each field is one above the previous, so the next image in this block takes the
     * number after sns_moment_on.
     */
    public static int back_white2 = 0x7f070300;
    public static int back_white_blue = 0x7f070301;
    public static int bmark = 0x7f070302;
    public static int bmi = 0x7f070303;
    public static int calendar = 0x7f070304;
    public static int coin_price = 0x7f070305;
    public static int con_close = 0x7f070306;
    public static int default_image = 0x7f070307;
    public static int f_logo = 0x7f070308;
    /**
     * feel_1 through feel_5 hold five consecutive ids.
     */
    public static int feel_1 = 0x7f070309;
    public static int feel_2 = 0x7f07030a;
    public static int feel_3 = 0x7f07030b;
    public static int feel_4 = 0x7f07030c;
    public static int feel_5 = 0x7f07030d;
    public static int gear = 0x7f07030e;
    /**
     * The left and right back icons come in off/on pairs with consecutive ids.
     */
    public static int icon_back_off_left = 0x7f07030f;
    public static int icon_back_off_right = 0x7f070310;
    public static int icon_back_on_left = 0x7f070311;
    public static int icon_back_on_right = 0x7f070312;
    public static int icon_facebook = 0x7f070313;
    public static int icon_line = 0x7f070314;
    public static int icon_other = 0x7f070315;
    public static int icon_twitter = 0x7f070316;
    public static int likes = 0x7f070317;
    public static int likes_off = 0x7f070318;
    public static int likes_on = 0x7f070319;
    public static int m1 = 0x7f07031a;
    public static int mypage_main_bg_def = 0x7f07031b;
    public static int mypage_profile_nophoto = 0x7f07031c;
    public static int oshirase = 0x7f07031d;
    public static int premium_myicon = 0x7f07031e;
    public static int premiumbanner_p = 0x7f07031f;
    public static int reminder = 0x7f070320;
    public static int run_pause = 0x7f070321;
    public static int run_start = 0x7f070322;
    public static int search = 0x7f070323;
    public static int setting_photo_reg = 0x7f070324;
    public static int shopping = 0x7f070325;
    public static int sns_good_off = 0x7f070326;
    public static int sns_good_on = 0x7f070327;
    public static int sns_official_pro = 0x7f070328;
    public static int star = 0x7f070329;
    public static int star_h = 0x7f07032a;
    public static int start_am = 0x7f07032b;
    public static int start_pm = 0x7f07032c;
    public static int step = 0x7f07032d;
    public static int undou = 0x7f07032e;
    public static int weight = 0x7f07032f;
    /**
     * The sns_key and sns_moment pairs continue the same run right after weight, each as off then
     * on.
     */
    public static int sns_key_off = 0x7f070330;
    public static int sns_key_on = 0x7f070331;
    public static int sns_moment_off = 0x7f070332;
    public static int sns_moment_on = 0x7f070333;
    /** The calendar's reminder and record marks (CalendarView). */
    public static int c_record = 0x7f070340;
    /**
     * One above c_record, at the start of its own block.
     */
    public static int c_reminder = 0x7f070341;
    /** The premium screen's logo and plan image (PremiumActivity). */
    public static int new_white_logo = 0x7f070360;
    /**
     * One above new_white_logo, in the last block.
     */
    public static int premium = 0x7f070361;
}
