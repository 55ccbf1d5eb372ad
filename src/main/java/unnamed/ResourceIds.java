/*
 * Holds a table of named int values, each a public static field. The fields are not final, so they
 * are not compile-time constants. Code that uses them reads the current value at run time instead
 * of having it inlined, and they cannot be used as switch case labels. Any code can also assign
 * new values to them. Read in order, the values rise as the names go on, but with gaps.
 */
package unnamed;

public abstract class ResourceIds {
    /**
     * The first three values are consecutive: 0x7f14000b, then 0x7f14000c and 0x7f14000d.
     */
    public static int AppTheme = 0x7f14000b;
    public static int AppTheme_AppBarOverlay = 0x7f14000c;
    public static int AppTheme_PopupOverlay = 0x7f14000d;
    /**
     * The sequence jumps here from 0x7f14000d to 0x7f140127, a gap of 0x11a, or 282.
     */
    public static int DialogAnimation = 0x7f140127;
    /**
     * Another jump, from 0x7f140127 to 0x7f140324; the next two follow one apart.
     */
    public static int ToroMediaButton = 0x7f140324;
    public static int ToroMediaButton_VolumeOff = 0x7f140325;
    public static int ToroMediaButton_VolumeUp = 0x7f140326;
    /**
     * This value stands alone between 0x7f140326 and the run that starts at 0x7f1404fb.
     */
    public static int Widget_Leanback_DetailsActionButtonStyle = 0x7f14037f;
    /**
     * From here on, 80 fields run one apart in sorted name order, from 0x7f1404fb up to
     * 0x7f14054a, since 0x54a minus 0x4fb plus one is 80.
     */
    public static int course_card_text = 0x7f1404fb;
    public static int course_detail_line = 0x7f1404fc;
    public static int course_tag = 0x7f1404fd;
    public static int course_tag_like = 0x7f1404fe;
    public static int dialog_text_color = 0x7f1404ff;
    public static int edit_button_layout = 0x7f140500;
    public static int edit_password = 0x7f140501;
    public static int edit_style_small = 0x7f140502;
    public static int edit_text_big = 0x7f140503;
    public static int edit_text_layout = 0x7f140504;
    public static int edit_text_normal = 0x7f140505;
    public static int feel_content_layout = 0x7f140506;
    public static int feel_content_text_data = 0x7f140507;
    public static int feel_content_text_unit = 0x7f140508;
    public static int feel_select_text = 0x7f140509;
    public static int home_ranking_bar = 0x7f14050a;
    public static int home_ranking_layout = 0x7f14050b;
    public static int home_ranking_title_text = 0x7f14050c;
    public static int level_card = 0x7f14050d;
    public static int level_layout_1 = 0x7f14050e;
    public static int level_layout_2 = 0x7f14050f;
    public static int level_text = 0x7f140510;
    public static int map_go_back_button = 0x7f140511;
    public static int menstruation_first_line = 0x7f140512;
    public static int menstruation_list_text = 0x7f140513;
    public static int moment_create_icon = 0x7f140514;
    public static int my_page_button = 0x7f140515;
    public static int my_page_icon_text = 0x7f140516;
    public static int my_page_menu_image = 0x7f140517;
    public static int my_page_menu_layout = 0x7f140518;
    public static int my_page_menu_text = 0x7f140519;
    public static int my_page_title = 0x7f14051a;
    /**
     * An assignment such as this field = 0 anywhere would change what every later reader sees,
     * because the field is not final.
     */
    public static int no_background_dialog = 0x7f14051b;
    public static int plan_tag_layout = 0x7f14051c;
    public static int plan_tag_text = 0x7f14051d;
    public static int plan_tag_text_bold = 0x7f14051e;
    public static int player_allow = 0x7f14051f;
    public static int player_button = 0x7f140520;
    public static int record_text_left = 0x7f140521;
    public static int record_text_right = 0x7f140522;
    public static int register_checkbox = 0x7f140523;
    public static int reminder_day_layout = 0x7f140524;
    public static int reminder_info_text = 0x7f140525;
    public static int reminder_textAppearance_date = 0x7f140526;
    public static int reminder_textAppearance_date_month_mode = 0x7f140527;
    public static int reminder_textAppearance_week = 0x7f140528;
    public static int reminder_time_bar = 0x7f140529;
    public static int reminder_week_button = 0x7f14052a;
    public static int reminder_week_title = 0x7f14052b;
    public static int run_result_data_text = 0x7f14052c;
    public static int run_result_text = 0x7f14052d;
    public static int running_data_des_layout = 0x7f14052e;
    public static int running_data_detial_layout = 0x7f14052f;
    public static int running_data_layout = 0x7f140530;
    public static int running_goal_setting_line = 0x7f140531;
    public static int running_rank_text = 0x7f140532;
    public static int running_rank_unit_text = 0x7f140533;
    public static int running_setting_button = 0x7f140534;
    public static int running_setting_detail = 0x7f140535;
    public static int running_setting_detail_item = 0x7f140536;
    public static int running_setting_detial_layout = 0x7f140537;
    public static int running_setting_line_vertical = 0x7f140538;
    public static int running_setting_title = 0x7f140539;
    public static int running_setting_voice_detail = 0x7f14053a;
    public static int running_setting_voice_line = 0x7f14053b;
    public static int running_title_layout = 0x7f14053c;
    public static int search_layout = 0x7f14053d;
    public static int search_scroll = 0x7f14053e;
    public static int search_text = 0x7f14053f;
    public static int serial_input = 0x7f140540;
    public static int setting_item = 0x7f140541;
    public static int setting_layout = 0x7f140542;
    public static int setting_line = 0x7f140543;
    public static int share_float_button = 0x7f140544;
    public static int share_text = 0x7f140545;
    public static int slow_motion_action = 0x7f140546;
    public static int slow_motion_expansion = 0x7f140547;
    public static int slow_motion_line = 0x7f140548;
    public static int sns_login_button = 0x7f140549;
    /**
     * This field ends the contiguous run at 0x7f14054a.
     */
    public static int tab_layout = 0x7f14054a;
    /**
     * This value skips 0x7f14054b: it is 0x7f14054c, two above the previous field, so no field
     * here holds the value between them.
     */
    public static int tv_tag = 0x7f14054c;
    /**
     * Another gap: from 0x7f14054c to 0x7f14057b is 47, and from here the last nine values run one
     * apart.
     */
    public static int user_entry_button_1 = 0x7f14057b;
    public static int user_entry_button_2 = 0x7f14057c;
    public static int user_input = 0x7f14057d;
    public static int weight_layout = 0x7f14057e;
    public static int weight_layout_data = 0x7f14057f;
    public static int weight_layout_title = 0x7f140580;
    public static int workout_step_data_layout = 0x7f140581;
    public static int workout_step_text = 0x7f140582;
    /**
     * The last field in name order also holds the largest value, 0x7f140583.
     */
    public static int yunmai_title = 0x7f140583;
}
