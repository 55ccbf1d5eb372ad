/*
 * Color-related identifiers held as public static int fields, grouped by the screen or widget they
 * serve: theme, navigation, registration and social icons, settings, step and BMI displays,
 * courses, TV screens, running, charts, player, moments, levels and login bonuses. The class is
 * abstract and has no instance members, so it only holds these static values and is never
 * instantiated.
 */
package unnamed;

/**
 * 颜色相关资源
 */

public abstract class ColorRes {

    /**
     * Every field is static but not final, so any code can reassign it at runtime and readers get
     * whatever value was stored last. Because none of them is a compile-time constant, they cannot
     * be used as switch case labels or annotation arguments.
     */
    public static int colorPrimary = 2131034185;
    public static int colorPrimaryDark = 2131034186;
    public static int colorAccent = 2131034184;

    /**
     * All values are plain ints with no distinct type, so passing one where a different kind of
     * int identifier is expected still compiles.
     */
    public static int white = 2131035092;
    public static int black = 2131034151;
    public static int orange = 2131035000;
    public static int light_gray = 2131034335;
    public static int dark_gray = 2131034219;
    public static int red = 2131035020;
    public static int bottom_navigation = 2131034159;
    public static int bottom_unselected = 2131034160;
    public static int transparent = 2131035057;
    public static int white_transparent = 2131035093;
    public static int tabTextGray = 2131035047;

    public static int background = 2131034144;
    public static int input_hint = 2131034275;

    public static int action_back = 2131034140;
    public static int actionProgressBack = 2131034139;
    public static int button_disable = 2131034171;

    public static int register_back = 2131035021;
    public static int register_progress = 2131035022;
    public static int register_progress_back = 2131035023;
    public static int line_icon = 2131034336;
    public static int facebook_icon = 2131034265;
    public static int twitter_icon = 2131035087;
    public static int instagram_icon = 2131034276;

    public static int setting_line = 2131035035;
    public static int setting_text = 2131035036;
    public static int page_title = 2131035002;
    public static int page_content = 2131035001;

    public static int pager_line = 2131035003;

    public static int feel_back = 2131034266;
    public static int feel_select_text_color = 2131034267;

    public static int aim_dialog_button = 2131034141;

    public static int my_page_menu_text = 2131034996;

    public static int step_aim_not = 2131035038;
    public static int step_aim_over = 2131035039;
    /**
     * The five numbered bar parts are separate fields rather than an array, so choosing one by
     * position needs an explicit mapping wherever it is used.
     */
    public static int bmi_bar_part1 = 2131034152;
    public static int bmi_bar_part2 = 2131034153;
    public static int bmi_bar_part3 = 2131034154;
    public static int bmi_bar_part4 = 2131034155;
    public static int bmi_bar_part5 = 2131034156;
    public static int bmi_bar_text = 2131034158;
    public static int bmi_bar_pin = 2131034157;
    public static int step_count_allow_button = 2131035040;

    /**
     * The numbered tags follow the same pattern: picking tag1 to tag5 from a number must be done
     * by hand, and adding a sixth means adding another field.
     */
    public static int tag1 = 2131035048;
    public static int tag2 = 2131035049;
    public static int tag3 = 2131035050;
    public static int tag4 = 2131035051;
    public static int tag5 = 2131035052;
    public static int search_edit_text_bg_color = 2131035029;
    public static int search_edit_text_bg_color_unfocused = 2131035030;

    public static int course_detail_line = 2131034216;
    public static int invite_other = 2131034277;
    public static int course_detail_progress = 2131034217;
    public static int course_image_tint = 2131034218;
    public static int delete_red = 2131034220;

    public static int tv_detail_shadow = 2131035061;
    public static int timeProgressLine = 2131035054;
    public static int timeProgressBack = 2131035053;

    public static int comment_line = 2131034204;

    public static int coin_time = 2131034183;

    public static int tv_card_free = 2131035059;
    public static int tv_card_not_selected = 2131035060;
    public static int tv_row = 2131035062;
    public static int tv_search_button = 2131035063;

    public static int running_goal_setting_button = 2131035027;
    public static int running_warm_up_button = 2131035028;
    public static int run_setting_title = 2131035026;

    public static int player_button_disabled = 2131035004;

    public static int chart_bar = 2131034180;
    public static int chart_fill_color = 2131034182;
    public static int chart_bar_selected = 2131034181;
    public static int graph_paint = 2131034271;
    public static int graph_point = 2131034272;

    public static int week_event = 2131035088;

    public static int player_rest_title_color = 2131035007;
    public static int player_pause_back = 2131035006;

    public static int player_controller_sound = 2131035005;

    public static int point_active = 2131035008;
    public static int point_inactive = 2131035009;

    public static int slow_land_back = 2131035037;
    public static int float_back = 2131034268;

    public static int banner_back_in = 2131034149;
    public static int banner_back_out = 2131034150;

    public static int moment_comment = 2131034938;
    public static int moment_notification = 2131034939;
    public static int moment_permission = 2131034940;

    public static int trim_view_color = 2131035058;


    public static int premium_button = 2131035010;

    public static int level_gray = 2131034332;
    public static int level_text = 2131034334;
    public static int level_progress = 2131034333;
    public static int level_background = 2131034331;

    public static int ranking_text = 2131035019;

    /**
     * Fields here are written without spaces around the equals sign, but they behave exactly like
     * the fields above.
     */
    public static int week_sun=2131035091;
    public static int week_sat=2131035089;
    public static int week_selected=2131035090;

    public static int login_bonus_disabled=2131034337;
    public static int login_bonus_enabled=2131034338;

}
