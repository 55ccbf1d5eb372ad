/*
 * Maps names to int constants whose values rise by one down the list, from 2131820552 to
 * 2131820593, so no two names share a value.
 */
package unnamed;

public abstract class StringIds {

    /**
     * Values follow the text order of the names, not numeric order: number_1 is 2131820553, and
     * the next value, 2131820554, is number_10, not number_2.
     */
    public static int number_0 = 2131820552;
    public static int number_1 = 2131820553;
    public static int number_10 = 2131820554;
    public static int number_100 = 2131820555;
    public static int number_2 = 2131820556;
    public static int number_20 = 2131820557;
    public static int number_3 = 2131820558;
    public static int number_30 = 2131820559;
    public static int number_4 = 2131820560;
    public static int number_40 = 2131820561;
    public static int number_5 = 2131820562;
    public static int number_50 = 2131820563;
    public static int number_6 = 2131820564;
    public static int number_60 = 2131820565;
    public static int number_7 = 2131820566;
    public static int number_70 = 2131820567;
    public static int number_8 = 2131820568;
    public static int number_80 = 2131820569;
    public static int number_9 = 2131820570;
    public static int number_90 = 2131820571;
    /**
     * The run_ names continue the sequence right after number_90's 2131820571, in the same text
     * order, so run_finish1 sits between run_finish and run_finish3.
     */
    public static int run_distancetip = 2131820572;
    public static int run_finish = 2131820573;
    public static int run_finish1 = 2131820574;
    public static int run_finish3 = 2131820575;
    public static int run_goal1 = 2131820576;
    public static int run_goal2_pace = 2131820577;
    public static int run_goal4 = 2131820578;
    public static int run_goal_distance = 2131820579;
    public static int run_goal_end = 2131820580;
    public static int run_goal_time = 2131820581;
    public static int run_guideprefix = 2131820582;
    public static int run_hours = 2131820583;
    public static int run_kilo = 2131820584;
    public static int run_minute = 2131820585;
    public static int run_pause = 2131820586;
    public static int run_restart = 2131820587;
    public static int run_screenlock = 2131820588;
    public static int run_start = 2131820589;
    public static int run_stop = 2131820590;
    public static int run_timetip = 2131820591;
    public static int run_unscreenlock = 2131820592;
    /**
     * slow_bgm ends the sequence at the highest value; counting from number_0, that makes 42
     * fields with 42 consecutive values.
     */
    public static int slow_bgm = 2131820593;
}
