package unnamed;

public abstract class DrawableIds {
    /**
     * Drawable resource ids that must match the generated ones; notification entries run
     * consecutively from 2131165524 to 2131165536.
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
     * Call icon ids run consecutively from 2131165377 to 2131165382, below the notification block.
     */
    public static int ic_call_answer = 2131165377;
    public static int ic_call_answer_low = 2131165378;
    public static int ic_call_answer_video = 2131165379;
    public static int ic_call_answer_video_low = 2131165380;
    public static int ic_call_decline = 2131165381;
    public static int ic_call_decline_low = 2131165382;
}
