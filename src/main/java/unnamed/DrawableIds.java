/*
 * Holds integer identifiers under drawable-style names as public static fields. The fields are not
 * final, so readers get whatever value is current at run time, and any code in the program can
 * reassign them.
 */
package unnamed;

public abstract class DrawableIds {
    /**
     * This first group is written as decimal literals and the later group as hex literals; both
     * are plain int values, and the notation has no effect on how the values are compared or
     * stored.
     */
    public static int notification_action_background = 2131165524;
    public static int notification_bg = 2131165525;
    public static int notification_bg_low = 2131165526;
    public static int notification_bg_low_normal = 2131165527;
    public static int notification_bg_low_pressed = 2131165528;
    public static int notification_bg_normal = 2131165529;
    public static int notification_bg_normal_pressed = 2131165530;
    public static int notification_icon_background = 2131165531;
    public static int notification_oversize_large_icon_bg = 2131165532;
    public static int notification_template_icon_bg = 2131165533;
    public static int notification_template_icon_low_bg = 2131165534;
    public static int notification_tile_bg = 2131165535;
    public static int notify_panel_notification_icon_bg = 2131165536;
    /**
     * The order of declaration does not follow numeric order: these ic_call entries are lower than
     * the notification entries above them, so no code should depend on the field order.
     */
    public static int ic_call_answer = 2131165377;
    public static int ic_call_answer_low = 2131165378;
    public static int ic_call_answer_video = 2131165379;
    public static int ic_call_answer_video_low = 2131165380;
    public static int ic_call_decline = 2131165381;
    public static int ic_call_decline_low = 2131165382;
    /**
     * From here on the values are written in hex, and gaps between adjacent values are common, so
     * no identifier can be derived from its neighbour.
     */
    public static int aim_push_back_selector = 0x7f07007a;
    public static int banner_in_selector = 0x7f07007d;
    public static int banner_selector = 0x7f07007e;
    public static int bg_bodymake = 0x7f07007f;
    public static int bg_premium = 0x7f070080;
    public static int card_view_back = 0x7f070089;
    public static int comment_back_selector = 0x7f0700a1;
    public static int expansion_selector = 0x7f0700ba;
    public static int gallery_index_selector = 0x7f0700bc;
    public static int gender_selector = 0x7f0700bd;
    public static int invite_message_selector = 0x7f0700d6;
    public static int level_current = 0x7f070109;
    public static int level_high = 0x7f07010a;
    public static int level_low = 0x7f07010b;
    public static int login_bonus_disabled_selector = 0x7f07010c;
    public static int login_bonus_enabled_selector = 0x7f07010d;
    public static int moment_layer_list = 0x7f07012d;
    public static int plan_day_selector = 0x7f070163;
    public static int premium_off_selector = 0x7f070164;
    public static int premium_on_selector = 0x7f070165;
    public static int premium_selector = 0x7f070166;
    public static int ranking_title_back = 0x7f070167;
    public static int reminder_day_background = 0x7f070168;
    public static int reminder_day_background_gray = 0x7f070169;
    public static int reminder_day_background_orange = 0x7f07016a;
    public static int reminder_plan_selector = 0x7f07016b;
    public static int reminder_shape_rounded_corners = 0x7f07016c;
    public static int running_button_style = 0x7f07016d;
    public static int running_shape_rounded_corners = 0x7f07016e;
    public static int search_edit_text_bg = 0x7f07016f;
    public static int search_edit_text_bg_color_selector = 0x7f070170;
    public static int search_edit_text_bg_unfocused = 0x7f070171;
    public static int search_unselected = 0x7f070172;
    public static int sunshine_selector = 0x7f070174;
    public static int tab_left_selected = 0x7f070175;
    public static int tab_left_unselected = 0x7f070176;
    public static int tab_right_selected = 0x7f070177;
    public static int tab_right_unselected = 0x7f070178;
    public static int tag1 = 0x7f070179;
    public static int tag2 = 0x7f07017a;
    public static int tag3 = 0x7f07017b;
    public static int tag4 = 0x7f07017c;
    public static int tag5 = 0x7f07017d;
    public static int tv_action_back = 0x7f070181;
    public static int wheel_val = 0x7f0701eb;
    public static int workout_home_entry = 0x7f0701ec;
    public static int workout_see_more = 0x7f0701ed;
    /**
     * These two are listed in reverse numeric order: 0x7f0700d4 comes before 0x7f0700d3.
     */
    public static int ic_volume_up_black_24dp = 0x7f0700d4;
    public static int ic_volume_off_black_24dp = 0x7f0700d3;
}
