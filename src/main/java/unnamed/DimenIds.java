/*
 * Holds a flat table of named int values in public static fields, with no methods and no logic;
 * callers simply read a field by name to get its number. The fields are not final, so they are not
 * compile-time constants. They cannot serve as switch case labels, they are read at run time
 * rather than copied into callers, and any code may assign a new value that every later reader
 * then sees. As declared, the values rise strictly from top to bottom, so no two fields share a
 * value and each value leads back to exactly one name.
 */
package unnamed;

/**
 * Abstract with no declared constructor, so the class itself can never be instantiated with new;
 * all access goes through the class name to its static fields, and subclassing would add nothing
 * these fields lack.
 */
public abstract class DimenIds {

    /**
     * The seven compat_ fields run from 2131099817 to 2131099823, each one above the last; both
     * names and values ascend in declaration order here and in every group below.
     */
    public static int compat_button_inset_horizontal_material = 2131099817;

    public static int compat_button_inset_vertical_material = 2131099818;

    public static int compat_button_padding_horizontal_material = 2131099819;

    public static int compat_button_padding_vertical_material = 2131099820;

    public static int compat_control_corner_material = 2131099821;

    public static int compat_notification_large_icon_max_height = 2131099822;

    public static int compat_notification_large_icon_max_width = 2131099823;

    /**
     * The three fastscroll_ fields resume at 2131099960, a jump of 137 from the compat_ group's
     * last value of 2131099823, and then run consecutively to 2131099962.
     */
    public static int fastscroll_default_thickness = 2131099960;

    public static int fastscroll_margin = 2131099961;

    public static int fastscroll_minimum_range = 2131099962;

    /**
     * The three item_touch_helper_ fields hold 2131100042 through 2131100044 in order, a gap of 80
     * above the fastscroll_ group and four below the first lb_ value.
     */
    public static int item_touch_helper_max_drag_scroll_per_frame = 2131100042;

    public static int item_touch_helper_swipe_escape_max_velocity = 2131100043;

    public static int item_touch_helper_swipe_escape_velocity = 2131100044;

    /**
     * The lb_ run starts at 2131100048 and ends at 2131100285 with
     * lb_vertical_grid_padding_bottom; that span holds 238 values and there are 238 lb_ fields, so
     * each is exactly one above the field before it with no gaps.
     */
    public static int lb_action_1_line_height = 2131100048;

    public static int lb_action_2_lines_height = 2131100049;

    public static int lb_action_button_corner_radius = 2131100050;

    public static int lb_action_icon_margin = 2131100051;

    public static int lb_action_padding_horizontal = 2131100052;

    public static int lb_action_text_size = 2131100053;

    public static int lb_action_with_icon_padding_end = 2131100054;

    public static int lb_action_with_icon_padding_start = 2131100055;

    public static int lb_basic_card_content_text_size = 2131100056;

    public static int lb_basic_card_info_badge_margin = 2131100057;

    public static int lb_basic_card_info_badge_size = 2131100058;

    public static int lb_basic_card_info_height = 2131100059;

    public static int lb_basic_card_info_height_no_content = 2131100060;

    public static int lb_basic_card_info_padding_bottom = 2131100061;

    public static int lb_basic_card_info_padding_horizontal = 2131100062;

    public static int lb_basic_card_info_padding_top = 2131100063;

    public static int lb_basic_card_info_text_margin = 2131100064;

    public static int lb_basic_card_main_height = 2131100065;

    public static int lb_basic_card_main_width = 2131100066;

    public static int lb_basic_card_title_text_size = 2131100067;

    public static int lb_browse_expanded_row_no_hovercard_bottom_padding = 2131100068;

    public static int lb_browse_expanded_selected_row_top_padding = 2131100069;

    public static int lb_browse_header_description_text_size = 2131100070;

    public static int lb_browse_header_fading_length = 2131100071;

    public static int lb_browse_header_height = 2131100072;

    public static int lb_browse_header_padding_end = 2131100073;

    public static int lb_browse_header_select_duration = 2131100074;

    public static int lb_browse_header_select_scale = 2131100075;

    public static int lb_browse_header_text_size = 2131100076;

    public static int lb_browse_headers_vertical_spacing = 2131100077;

    public static int lb_browse_headers_width = 2131100078;

    public static int lb_browse_headers_z = 2131100079;

    public static int lb_browse_item_horizontal_spacing = 2131100080;

    public static int lb_browse_item_vertical_spacing = 2131100081;

    public static int lb_browse_padding_bottom = 2131100082;

    public static int lb_browse_padding_end = 2131100083;

    public static int lb_browse_padding_start = 2131100084;

    public static int lb_browse_padding_top = 2131100085;

    public static int lb_browse_row_hovercard_description_font_size = 2131100086;

    public static int lb_browse_row_hovercard_max_width = 2131100087;

    public static int lb_browse_row_hovercard_title_font_size = 2131100088;

    public static int lb_browse_rows_fading_edge = 2131100089;

    public static int lb_browse_rows_margin_start = 2131100090;

    public static int lb_browse_rows_margin_top = 2131100091;

    public static int lb_browse_section_header_text_size = 2131100092;

    public static int lb_browse_selected_row_top_padding = 2131100093;

    public static int lb_browse_title_height = 2131100094;

    public static int lb_browse_title_icon_height = 2131100095;

    public static int lb_browse_title_icon_max_width = 2131100096;

    public static int lb_browse_title_text_size = 2131100097;

    /**
     * Still inside the consecutive lb_ run: lb_control_button_diameter at 2131100098 is 50 above
     * lb_action_1_line_height at 2131100048, matching its position as the 51st lb_ field.
     */
    public static int lb_control_button_diameter = 2131100098;

    public static int lb_control_button_height = 2131100099;

    public static int lb_control_button_secondary_diameter = 2131100100;

    public static int lb_control_button_secondary_height = 2131100101;

    public static int lb_control_button_text_size = 2131100102;

    public static int lb_control_icon_height = 2131100103;

    public static int lb_control_icon_width = 2131100104;

    public static int lb_details_cover_drawable_parallax_movement = 2131100105;

    public static int lb_details_description_body_line_spacing = 2131100106;

    public static int lb_details_description_body_text_size = 2131100107;

    public static int lb_details_description_subtitle_text_size = 2131100108;

    public static int lb_details_description_title_baseline = 2131100109;

    public static int lb_details_description_title_line_spacing = 2131100110;

    public static int lb_details_description_title_padding_adjust_bottom = 2131100111;

    public static int lb_details_description_title_padding_adjust_top = 2131100112;

    public static int lb_details_description_title_resized_text_size = 2131100113;

    public static int lb_details_description_title_text_size = 2131100114;

    public static int lb_details_description_under_subtitle_baseline_margin = 2131100115;

    public static int lb_details_description_under_title_baseline_margin = 2131100116;

    public static int lb_details_overview_action_items_spacing = 2131100117;

    public static int lb_details_overview_action_select_duration = 2131100118;

    public static int lb_details_overview_actions_fade_size = 2131100119;

    public static int lb_details_overview_actions_height = 2131100120;

    public static int lb_details_overview_actions_padding_end = 2131100121;

    public static int lb_details_overview_actions_padding_start = 2131100122;

    public static int lb_details_overview_description_margin_bottom = 2131100123;

    public static int lb_details_overview_description_margin_end = 2131100124;

    public static int lb_details_overview_description_margin_start = 2131100125;

    public static int lb_details_overview_description_margin_top = 2131100126;

    public static int lb_details_overview_height_large = 2131100127;

    public static int lb_details_overview_height_small = 2131100128;

    public static int lb_details_overview_image_margin_horizontal = 2131100129;

    public static int lb_details_overview_image_margin_vertical = 2131100130;

    public static int lb_details_overview_margin_bottom = 2131100131;

    public static int lb_details_overview_margin_end = 2131100132;

    public static int lb_details_overview_margin_start = 2131100133;

    public static int lb_details_overview_z = 2131100134;

    public static int lb_details_rows_align_top = 2131100135;

    public static int lb_details_v2_actions_height = 2131100136;

    public static int lb_details_v2_align_pos_for_actions = 2131100137;

    public static int lb_details_v2_align_pos_for_description = 2131100138;

    public static int lb_details_v2_blank_height = 2131100139;

    public static int lb_details_v2_card_height = 2131100140;

    public static int lb_details_v2_description_margin_end = 2131100141;

    public static int lb_details_v2_description_margin_start = 2131100142;

    public static int lb_details_v2_description_margin_top = 2131100143;

    public static int lb_details_v2_left = 2131100144;

    public static int lb_details_v2_logo_margin_start = 2131100145;

    public static int lb_details_v2_logo_max_height = 2131100146;

    public static int lb_details_v2_logo_max_width = 2131100147;

    public static int lb_error_image_max_height = 2131100148;

    public static int lb_error_message_max_width = 2131100149;

    public static int lb_error_message_text_size = 2131100150;

    public static int lb_error_under_image_baseline_margin = 2131100151;

    public static int lb_error_under_message_baseline_margin = 2131100152;

    public static int lb_guidedactions_elevation = 2131100153;

    public static int lb_guidedactions_item_bottom_padding = 2131100154;

    public static int lb_guidedactions_item_checkmark_diameter = 2131100155;

    public static int lb_guidedactions_item_delimiter_padding = 2131100156;

    public static int lb_guidedactions_item_description_font_size = 2131100157;

    /**
     * These alpha-named fields are plain ints like every other field here and follow the same step
     * of one; nothing in the class treats them differently.
     */
    public static int lb_guidedactions_item_disabled_chevron_alpha = 2131100158;

    public static int lb_guidedactions_item_disabled_description_text_alpha = 2131100159;

    public static int lb_guidedactions_item_disabled_text_alpha = 2131100160;

    public static int lb_guidedactions_item_enabled_chevron_alpha = 2131100161;

    public static int lb_guidedactions_item_end_padding = 2131100162;

    public static int lb_guidedactions_item_icon_height = 2131100163;

    public static int lb_guidedactions_item_icon_width = 2131100164;

    public static int lb_guidedactions_item_space_between_title_and_description = 2131100165;

    public static int lb_guidedactions_item_start_padding = 2131100166;

    public static int lb_guidedactions_item_text_width = 2131100167;

    public static int lb_guidedactions_item_text_width_no_icon = 2131100168;

    public static int lb_guidedactions_item_title_font_size = 2131100169;

    public static int lb_guidedactions_item_top_padding = 2131100170;

    public static int lb_guidedactions_item_unselected_description_text_alpha = 2131100171;

    public static int lb_guidedactions_item_unselected_text_alpha = 2131100172;

    public static int lb_guidedactions_list_padding_end = 2131100173;

    public static int lb_guidedactions_list_padding_start = 2131100174;

    public static int lb_guidedactions_list_vertical_spacing = 2131100175;

    public static int lb_guidedactions_section_shadow_width = 2131100176;

    public static int lb_guidedactions_sublist_bottom_margin = 2131100177;

    public static int lb_guidedactions_sublist_padding_bottom = 2131100178;

    public static int lb_guidedactions_sublist_padding_top = 2131100179;

    public static int lb_guidedactions_vertical_padding = 2131100180;

    public static int lb_guidedactions_width_weight = 2131100181;

    public static int lb_guidedactions_width_weight_two_panels = 2131100182;

    public static int lb_guidedbuttonactions_width_weight = 2131100183;

    public static int lb_guidedstep_height_weight = 2131100184;

    public static int lb_guidedstep_height_weight_translucent = 2131100185;

    public static int lb_guidedstep_keyline = 2131100186;

    public static int lb_guidedstep_slide_ime_distance = 2131100187;

    /**
     * lb_list_row_height sits at 2131100188, 140 above the run's start, and is the 141st lb_
     * field, so the one-step rule still holds midway through the run.
     */
    public static int lb_list_row_height = 2131100188;

    public static int lb_material_shadow_details_z = 2131100189;

    public static int lb_material_shadow_focused_z = 2131100190;

    public static int lb_material_shadow_normal_z = 2131100191;

    public static int lb_onboarding_content_margin_bottom = 2131100192;

    public static int lb_onboarding_content_margin_top = 2131100193;

    public static int lb_onboarding_content_width = 2131100194;

    public static int lb_onboarding_header_height = 2131100195;

    public static int lb_onboarding_header_margin_top = 2131100196;

    public static int lb_onboarding_navigation_height = 2131100197;

    public static int lb_onboarding_start_button_height = 2131100198;

    public static int lb_onboarding_start_button_margin_bottom = 2131100199;

    public static int lb_onboarding_start_button_translation_offset = 2131100200;

    public static int lb_page_indicator_arrow_gap = 2131100201;

    public static int lb_page_indicator_arrow_radius = 2131100202;

    public static int lb_page_indicator_arrow_shadow_offset = 2131100203;

    public static int lb_page_indicator_arrow_shadow_radius = 2131100204;

    public static int lb_page_indicator_dot_gap = 2131100205;

    public static int lb_page_indicator_dot_radius = 2131100206;

    public static int lb_playback_controls_card_height = 2131100207;

    public static int lb_playback_controls_child_margin_bigger = 2131100208;

    public static int lb_playback_controls_child_margin_biggest = 2131100209;

    public static int lb_playback_controls_child_margin_default = 2131100210;

    public static int lb_playback_controls_margin_bottom = 2131100211;

    public static int lb_playback_controls_margin_end = 2131100212;

    public static int lb_playback_controls_margin_start = 2131100213;

    public static int lb_playback_controls_padding_bottom = 2131100214;

    public static int lb_playback_controls_time_text_size = 2131100215;

    public static int lb_playback_controls_z = 2131100216;

    public static int lb_playback_current_time_margin_start = 2131100217;

    public static int lb_playback_description_margin_end = 2131100218;

    public static int lb_playback_description_margin_start = 2131100219;

    public static int lb_playback_description_margin_top = 2131100220;

    public static int lb_playback_major_fade_translate_y = 2131100221;

    public static int lb_playback_media_item_radio_icon_size = 2131100222;

    public static int lb_playback_media_radio_width_with_padding = 2131100223;

    public static int lb_playback_media_row_details_selector_width = 2131100224;

    public static int lb_playback_media_row_horizontal_padding = 2131100225;

    public static int lb_playback_media_row_radio_selector_width = 2131100226;

    public static int lb_playback_media_row_selector_round_rect_radius = 2131100227;

    public static int lb_playback_media_row_separator_height = 2131100228;

    public static int lb_playback_minor_fade_translate_y = 2131100229;

    public static int lb_playback_now_playing_bar_height = 2131100230;

    public static int lb_playback_now_playing_bar_left_margin = 2131100231;

    public static int lb_playback_now_playing_bar_margin = 2131100232;

    public static int lb_playback_now_playing_bar_top_margin = 2131100233;

    public static int lb_playback_now_playing_bar_width = 2131100234;

    public static int lb_playback_now_playing_view_size = 2131100235;

    public static int lb_playback_other_rows_center_to_bottom = 2131100236;

    public static int lb_playback_play_icon_size = 2131100237;

    public static int lb_playback_time_padding_top = 2131100238;

    public static int lb_playback_total_time_margin_end = 2131100239;

    public static int lb_playback_transport_control_info_margin_bottom = 2131100240;

    public static int lb_playback_transport_control_row_padding_bottom = 2131100241;

    public static int lb_playback_transport_controlbar_margin_start = 2131100242;

    public static int lb_playback_transport_hero_thumbs_height = 2131100243;

    public static int lb_playback_transport_hero_thumbs_width = 2131100244;

    public static int lb_playback_transport_image_height = 2131100245;

    public static int lb_playback_transport_image_margin_end = 2131100246;

    public static int lb_playback_transport_progressbar_active_bar_height = 2131100247;

    public static int lb_playback_transport_progressbar_active_radius = 2131100248;

    public static int lb_playback_transport_progressbar_bar_height = 2131100249;

    public static int lb_playback_transport_progressbar_height = 2131100250;

    public static int lb_playback_transport_thumbs_bottom_margin = 2131100251;

    public static int lb_playback_transport_thumbs_height = 2131100252;

    public static int lb_playback_transport_thumbs_margin = 2131100253;

    public static int lb_playback_transport_thumbs_width = 2131100254;

    public static int lb_playback_transport_time_margin = 2131100255;

    public static int lb_playback_transport_time_margin_top = 2131100256;

    /**
     * The lb_ run keeps its one-step spacing through the search bar and orb fields; reassigning
     * any one of them at run time could break that ordering for later readers.
     */
    public static int lb_rounded_rect_corner_radius = 2131100257;

    public static int lb_search_bar_edit_text_margin_start = 2131100258;

    public static int lb_search_bar_height = 2131100259;

    public static int lb_search_bar_hint_margin_start = 2131100260;

    public static int lb_search_bar_icon_height = 2131100261;

    public static int lb_search_bar_icon_margin_start = 2131100262;

    public static int lb_search_bar_icon_width = 2131100263;

    public static int lb_search_bar_inner_margin_bottom = 2131100264;

    public static int lb_search_bar_inner_margin_top = 2131100265;

    public static int lb_search_bar_items_height = 2131100266;

    public static int lb_search_bar_items_layout_margin_top = 2131100267;

    public static int lb_search_bar_items_margin_start = 2131100268;

    public static int lb_search_bar_items_width = 2131100269;

    public static int lb_search_bar_padding_start = 2131100270;

    public static int lb_search_bar_padding_top = 2131100271;

    public static int lb_search_bar_speech_orb_margin_start = 2131100272;

    public static int lb_search_bar_speech_orb_size = 2131100273;

    public static int lb_search_bar_text_size = 2131100274;

    public static int lb_search_bar_unfocused_text_size = 2131100275;

    public static int lb_search_browse_row_padding_start = 2131100276;

    public static int lb_search_browse_rows_align_top = 2131100277;

    public static int lb_search_orb_focused_z = 2131100278;

    public static int lb_search_orb_margin_bottom = 2131100279;

    public static int lb_search_orb_margin_end = 2131100280;

    public static int lb_search_orb_margin_start = 2131100281;

    public static int lb_search_orb_margin_top = 2131100282;

    public static int lb_search_orb_size = 2131100283;

    public static int lb_search_orb_unfocused_z = 2131100284;

    public static int lb_vertical_grid_padding_bottom = 2131100285;

    /**
     * The fifteen notification_ fields start at 2131101043, well above the lb_ run's end at
     * 2131100285, and climb one at a time to 2131101057.
     */
    public static int notification_action_icon_size = 2131101043;

    public static int notification_action_text_size = 2131101044;

    public static int notification_big_circle_margin = 2131101045;

    public static int notification_content_margin_start = 2131101046;

    public static int notification_large_icon_height = 2131101047;

    public static int notification_large_icon_width = 2131101048;

    public static int notification_main_column_padding_top = 2131101049;

    public static int notification_media_narrow_margin = 2131101050;

    public static int notification_right_icon_size = 2131101051;

    public static int notification_right_side_padding_top = 2131101052;

    public static int notification_small_icon_background_padding = 2131101053;

    public static int notification_small_icon_size_as_large = 2131101054;

    public static int notification_subtext_size = 2131101055;

    public static int notification_top_pad = 2131101056;

    public static int notification_top_pad_large_text = 2131101057;

    /**
     * The four picker_ fields hold 2131101064 through 2131101067, a gap of seven above the last
     * notification_ value.
     */
    public static int picker_column_horizontal_padding = 2131101064;

    public static int picker_item_height = 2131101065;

    public static int picker_item_spacing = 2131101066;

    public static int picker_separator_horizontal_padding = 2131101067;

    /**
     * The last four fields, subtitle_, hold 2131101248 through 2131101251; this is the highest
     * group, which keeps the whole table in ascending order to its end.
     */
    public static int subtitle_corner_radius = 2131101248;

    public static int subtitle_outline_width = 2131101249;

    public static int subtitle_shadow_offset = 2131101250;

    public static int subtitle_shadow_radius = 2131101251;
}
