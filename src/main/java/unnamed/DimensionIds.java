/*
 * Holds 627 named int IDs as public static fields of one class, for other code to read by name. No
 * method computes or combines them. The only behavior is class initialization, which assigns each
 * field its literal the first time the class is used; after that, a read returns that value unless
 * some code assigns the field. Every value has the upper half 0x7f06, and the lower halves rise
 * strictly in declaration order, which follows the ASCII order of the names, so no two fields
 * share an ID.
 */
package unnamed;

/**
 * Being abstract with no abstract methods, the class cannot be created with new but can still be
 * subclassed. A subclass reaches the same single storage slot for each static field, so writing
 * through a subclass name changes what every reader sees. The fields are not final, so javac does
 * not inline them into other classes, and they cannot serve as switch case labels. A value
 * assigned here reaches callers without recompiling them. Values set during class initialization
 * are visible to all threads. A later plain assignment from one thread needs synchronization
 * before another thread is sure to see it.
 */
public abstract class DimensionIds {
	/**
	 * about_copyright_size has the smallest value in the class. Printed as an int, it shows as
	 * 2131099729: 0x7f060000 is 2131099648, plus 0x51 (81). Masking with 0xFFFF gives 81, and an
	 * unsigned shift right by 16 gives 0x7f06, which is 32518.
	 */
	public static int about_copyright_size = 0x7f060051;
	public static int about_logo_padding = 0x7f060052;
	/**
	 * The two activity_ fields take 0x7f060053 and 0x7f060054, directly after the two about_
	 * values with none skipped. So the first four fields form one unbroken run of four IDs.
	 */
	public static int activity_horizontal_margin = 0x7f060053;
	public static int activity_vertical_margin = 0x7f060054;
	/**
	 * The eleven aim_ fields fill 0x7f060055 through 0x7f06005f, each one the previous value plus
	 * one. aim_detail_text_size comes before aim_dialog_content_text_size because "de" sorts
	 * before "di".
	 */
	public static int aim_checkbox_margin_horizon = 0x7f060055;
	public static int aim_checkbox_margin_vertical = 0x7f060056;
	public static int aim_data_text_size = 0x7f060057;
	public static int aim_detail_text_size = 0x7f060058;
	public static int aim_dialog_content_text_size = 0x7f060059;
	public static int aim_dialog_margin = 0x7f06005a;
	public static int aim_dialog_title_text_size = 0x7f06005b;
	public static int aim_margin = 0x7f06005c;
	public static int aim_margin_bottom = 0x7f06005d;
	public static int aim_space = 0x7f06005e;
	public static int aim_title_text_size = 0x7f06005f;
	/**
	 * banner_ starts at 0x7f060061, not 0x7f060060. No field here holds 0x7f060060, so an ID must
	 * never be derived from a neighbour by adding an offset; read each one from its own field.
	 */
	public static int banner_back_out_padding = 0x7f060061;
	public static int banner_card_margin = 0x7f060062;
	public static int banner_flow_padding = 0x7f060063;
	public static int banner_item_margin = 0x7f060064;
	public static int banner_title_text_size = 0x7f060065;
	/**
	 * The four birthday_ fields take 0x7f060066 through 0x7f060069 in name order. That puts
	 * month_min before text_margin and year_min last, so the values do not pair up by meaning.
	 */
	public static int birthday_layout_margin = 0x7f060066;
	public static int birthday_month_min = 0x7f060067;
	public static int birthday_text_margin = 0x7f060068;
	public static int birthday_year_min = 0x7f060069;
	/**
	 * The five body_part_ fields fill 0x7f06006a through 0x7f06006e with no hole.
	 */
	public static int body_part_image_height = 0x7f06006a;
	public static int body_part_image_width = 0x7f06006b;
	public static int body_part_layout_padding = 0x7f06006c;
	public static int body_part_text_padding = 0x7f06006d;
	public static int body_part_text_size = 0x7f06006e;
	/**
	 * button_layout_margin is 0x7f060071. Two values, 0x7f06006f and 0x7f060070, lie between it
	 * and body_part_text_size and belong to no field here.
	 */
	public static int button_layout_margin = 0x7f060071;
	/**
	 * The six calendar_ fields run 0x7f060072 through 0x7f060077. calendar_time_margin precedes
	 * calendar_title_text_size because "tim" sorts before "tit".
	 */
	public static int calendar_record_margin = 0x7f060072;
	public static int calendar_record_padding = 0x7f060073;
	public static int calendar_record_text_size = 0x7f060074;
	public static int calendar_space_size = 0x7f060075;
	public static int calendar_time_margin = 0x7f060076;
	public static int calendar_title_text_size = 0x7f060077;
	/**
	 * cancel_ and card_ together take six consecutive values, 0x7f060078 through 0x7f06007d.
	 * "canc" sorts before "card" because 'n' comes before 'r'.
	 */
	public static int cancel_layout_margin = 0x7f060078;
	public static int cancel_layout_padding = 0x7f060079;
	public static int cancel_text_size = 0x7f06007a;
	public static int card_tag_margin = 0x7f06007b;
	public static int card_view_bottom_margin = 0x7f06007c;
	public static int card_view_margin = 0x7f06007d;
	/**
	 * The five category_ fields take 0x7f060081 through 0x7f060085. The three values 0x7f06007e to
	 * 0x7f060080 sit before them and match no field.
	 */
	public static int category_card_margin = 0x7f060081;
	public static int category_layout_margin = 0x7f060082;
	public static int category_read_more_text_size = 0x7f060083;
	public static int category_text_margin = 0x7f060084;
	public static int category_text_size = 0x7f060085;
	/**
	 * The eighteen coin_ fields run 0x7f060087 through 0x7f060098. The span 0x98 minus 0x87 is 17
	 * steps, plus the first value, for 18, so the run has no hole.
	 */
	public static int coin_back_view_height = 0x7f060087;
	public static int coin_charge_text_size = 0x7f060088;
	public static int coin_detail_margin = 0x7f060089;
	public static int coin_expire_margin = 0x7f06008a;
	public static int coin_icon_margin = 0x7f06008b;
	public static int coin_icon_max_size = 0x7f06008c;
	public static int coin_log_text_margin = 0x7f06008d;
	public static int coin_log_text_size = 0x7f06008e;
	public static int coin_own_text_size = 0x7f06008f;
	public static int coin_own_title_text_size = 0x7f060090;
	public static int coin_premium_button_margin = 0x7f060091;
	public static int coin_premium_icon_padding = 0x7f060092;
	public static int coin_premium_layout_margin = 0x7f060093;
	public static int coin_premium_layout_size = 0x7f060094;
	public static int coin_premium_text_detail_size = 0x7f060095;
	public static int coin_premium_text_padding = 0x7f060096;
	public static int coin_premium_text_size = 0x7f060097;
	public static int coin_tag_margin = 0x7f060098;
	/**
	 * content_ jumps from 0x7f060098 to 0x7f0600b0, leaving 23 values that no field holds. Its
	 * eleven fields then fill 0x7f0600b0 through 0x7f0600ba.
	 */
	public static int content_image_height = 0x7f0600b0;
	public static int content_image_width = 0x7f0600b1;
	public static int content_layout_margin = 0x7f0600b2;
	public static int content_layout_size = 0x7f0600b3;
	public static int content_margin_land = 0x7f0600b4;
	public static int content_margin_port = 0x7f0600b5;
	public static int content_star_margin = 0x7f0600b6;
	public static int content_star_size = 0x7f0600b7;
	public static int content_tag_name_margin = 0x7f0600b8;
	public static int content_tag_name_text_size = 0x7f0600b9;
	public static int content_text_size = 0x7f0600ba;
	/**
	 * controller_padding, 0x7f0600bb, falls between content_ and course_ because "conte" sorts
	 * before "contr", which sorts before "cou".
	 */
	public static int controller_padding = 0x7f0600bb;
	/**
	 * The nineteen course_detail_ fields take 0x7f0600bc through 0x7f0600ce. They come ahead of
	 * the other course_ fields because "course_d" sorts before "course_i". Within the run, tag_,
	 * text_ and title_ follow the order a, e, i.
	 */
	public static int course_detail_action_image_height = 0x7f0600bc;
	public static int course_detail_action_image_width = 0x7f0600bd;
	public static int course_detail_action_layout_margin = 0x7f0600be;
	public static int course_detail_action_margin = 0x7f0600bf;
	public static int course_detail_action_padding = 0x7f0600c0;
	public static int course_detail_action_text_size = 0x7f0600c1;
	public static int course_detail_button_margin = 0x7f0600c2;
	public static int course_detail_button_text_size = 0x7f0600c3;
	public static int course_detail_layout_padding = 0x7f0600c4;
	public static int course_detail_layout_padding_bottom = 0x7f0600c5;
	public static int course_detail_line_margin = 0x7f0600c6;
	public static int course_detail_progress_height = 0x7f0600c7;
	public static int course_detail_rest_icon_margin = 0x7f0600c8;
	public static int course_detail_rest_layout_size = 0x7f0600c9;
	public static int course_detail_tag_layout_margin_bottom = 0x7f0600ca;
	public static int course_detail_tag_layout_margin_top = 0x7f0600cb;
	public static int course_detail_text_size = 0x7f0600cc;
	public static int course_detail_title_text_margin = 0x7f0600cd;
	public static int course_detail_title_text_size = 0x7f0600ce;
	/**
	 * The remaining fifteen course_ fields run 0x7f0600cf through 0x7f0600dd.
	 * course_text_margin_port precedes course_text_margin_right ('p' before 'r'), and
	 * course_text_width comes after both.
	 */
	public static int course_image_height = 0x7f0600cf;
	public static int course_image_margin = 0x7f0600d0;
	public static int course_image_width = 0x7f0600d1;
	public static int course_margin_left = 0x7f0600d2;
	public static int course_margin_portrait = 0x7f0600d3;
	public static int course_name_text_size = 0x7f0600d4;
	public static int course_star_size = 0x7f0600d5;
	public static int course_tag_min_width = 0x7f0600d6;
	public static int course_tag_padding = 0x7f0600d7;
	public static int course_tag_text_size = 0x7f0600d8;
	public static int course_text_margin = 0x7f0600d9;
	public static int course_text_margin_port = 0x7f0600da;
	public static int course_text_margin_right = 0x7f0600db;
	public static int course_text_width = 0x7f0600dc;
	public static int course_title_text_size = 0x7f0600dd;
	/**
	 * The fifteen dialog_ fields take 0x7f06010f through 0x7f06011d; the first prints as
	 * 2131099919. The 49 values strictly between 0x7f0600dd and 0x7f06010f belong to no field
	 * here.
	 */
	public static int dialog_button_margin = 0x7f06010f;
	public static int dialog_detail_size = 0x7f060110;
	public static int dialog_edit_text_min_width = 0x7f060111;
	public static int dialog_edit_text_size = 0x7f060112;
	public static int dialog_edit_verify_code_size = 0x7f060113;
	public static int dialog_layout_margin = 0x7f060114;
	public static int dialog_sunshine_button_margin = 0x7f060115;
	public static int dialog_sunshine_coin_text_margin = 0x7f060116;
	public static int dialog_sunshine_coin_text_size = 0x7f060117;
	public static int dialog_sunshine_layout_margin = 0x7f060118;
	public static int dialog_sunshine_layout_padding = 0x7f060119;
	public static int dialog_sunshine_title_text_size = 0x7f06011a;
	public static int dialog_title_size = 0x7f06011b;
	public static int dialog_title_size_big = 0x7f06011c;
	public static int dialog_unit_margin = 0x7f06011d;
	/**
	 * edit_password_ and edit_profile_ share ten consecutive values, 0x7f060120 through
	 * 0x7f060129. 0x7f06011e and 0x7f06011f fall in the hole before them.
	 */
	public static int edit_password_layout_margin = 0x7f060120;
	public static int edit_password_margin = 0x7f060121;
	public static int edit_profile_image_margin = 0x7f060122;
	public static int edit_profile_image_size = 0x7f060123;
	public static int edit_profile_layout_margin = 0x7f060124;
	public static int edit_profile_margin_left = 0x7f060125;
	public static int edit_profile_margin_right = 0x7f060126;
	public static int edit_profile_text_size_big = 0x7f060127;
	public static int edit_profile_text_size_normal = 0x7f060128;
	public static int edit_profile_text_size_small = 0x7f060129;
	/**
	 * From elevation_offset through fab_margin, twelve fields take twelve consecutive values,
	 * 0x7f06012a through 0x7f060135.
	 */
	public static int elevation_offset = 0x7f06012a;
	public static int entry_text_margin = 0x7f06012b;
	public static int entry_text_padding = 0x7f06012c;
	public static int entry_text_size = 0x7f06012d;
	/**
	 * The seven exercise_ fields take 0x7f06012e through 0x7f060134.
	 * exercise_item_exercise_list_time_margin_top_bottom leads because "exercise_i" sorts before
	 * "exercise_s".
	 */
	public static int exercise_item_exercise_list_time_margin_top_bottom = 0x7f06012e;
	public static int exercise_sum_line_margin_left_right = 0x7f06012f;
	public static int exercise_sum_list_view_margin_top = 0x7f060130;
	public static int exercise_sum_margin = 0x7f060131;
	public static int exercise_sum_margin_horizontal = 0x7f060132;
	public static int exercise_sum_title_size = 0x7f060133;
	public static int exercise_sum_value_size = 0x7f060134;
	public static int fab_margin = 0x7f060135;
	/**
	 * The 21 feel_ fields run 0x7f06013b through 0x7f06014f, after a five-value hole.
	 * feel_title_2_text_size sorts before feel_title_margin because '2' (0x32) is below 'm' in
	 * ASCII.
	 */
	public static int feel_cancel_margin = 0x7f06013b;
	public static int feel_content_data_text_size = 0x7f06013c;
	public static int feel_content_margin = 0x7f06013d;
	public static int feel_content_unit_text_size = 0x7f06013e;
	public static int feel_done_height = 0x7f06013f;
	public static int feel_done_padding = 0x7f060140;
	public static int feel_done_text_size = 0x7f060141;
	public static int feel_done_width = 0x7f060142;
	public static int feel_hint_text_size = 0x7f060143;
	public static int feel_medal_size = 0x7f060144;
	public static int feel_progress_margin = 0x7f060145;
	public static int feel_progress_size = 0x7f060146;
	public static int feel_select_image_size = 0x7f060147;
	public static int feel_select_margin = 0x7f060148;
	public static int feel_select_text_margin = 0x7f060149;
	public static int feel_select_text_size = 0x7f06014a;
	public static int feel_share_margin = 0x7f06014b;
	public static int feel_title_2_text_size = 0x7f06014c;
	public static int feel_title_margin = 0x7f06014d;
	public static int feel_title_text_margin = 0x7f06014e;
	public static int feel_title_text_size = 0x7f06014f;
	/**
	 * From float_padding through height_min, 31 fields fill 0x7f060150 through 0x7f06016e without
	 * a gap. That is 0x16e minus 0x150, or 30 steps, plus one.
	 */
	public static int float_padding = 0x7f060150;
	public static int folder_checkbox_margin = 0x7f060151;
	public static int folder_image_size = 0x7f060152;
	public static int folder_text_margin = 0x7f060153;
	public static int folder_text_size = 0x7f060154;
	public static int gallery_text_size = 0x7f060155;
	public static int gallery_text_view_size = 0x7f060156;
	public static int gender_image_padding = 0x7f060157;
	public static int gender_layout_padding = 0x7f060158;
	public static int gender_title_image_margin = 0x7f060159;
	public static int gender_title_text_margin = 0x7f06015a;
	public static int gender_title_text_size = 0x7f06015b;
	public static int guide_button_margin = 0x7f06015c;
	public static int guide_image_height = 0x7f06015d;
	public static int guide_image_margin = 0x7f06015e;
	public static int guide_text_margin_large = 0x7f06015f;
	public static int guide_text_margin_small = 0x7f060160;
	public static int guide_text_size = 0x7f060161;
	public static int hash_tag_margin = 0x7f060162;
	public static int hash_tag_padding_vertical = 0x7f060163;
	public static int hash_tag_text_size = 0x7f060164;
	/**
	 * The nine header_ fields take 0x7f060165 through 0x7f06016d. Both margin_left entries come
	 * before the matching margin_portrait entries because 'l' sorts before 'p'.
	 */
	public static int header_button_margin_left = 0x7f060165;
	public static int header_button_margin_portrait = 0x7f060166;
	public static int header_button_padding = 0x7f060167;
	public static int header_button_size = 0x7f060168;
	public static int header_button_text_size = 0x7f060169;
	public static int header_entry_margin = 0x7f06016a;
	public static int header_text_margin_left = 0x7f06016b;
	public static int header_text_margin_portrait = 0x7f06016c;
	public static int header_text_size = 0x7f06016d;
	public static int height_min = 0x7f06016e;
	/**
	 * image_height is 0x7f060176, after seven unheld values (0x16f to 0x175). From it through
	 * item_exercise_time_min_size, twenty fields are consecutive up to 0x7f060189.
	 */
	public static int image_height = 0x7f060176;
	public static int input_margin_bottom = 0x7f060177;
	public static int input_margin_horizon = 0x7f060178;
	public static int input_margin_top = 0x7f060179;
	public static int input_text_size = 0x7f06017a;
	/**
	 * The ten invite_ fields occupy 0x7f06017b through 0x7f060184. The three invite_facebook_
	 * entries sit together because they share that longer prefix.
	 */
	public static int invite_button_height = 0x7f06017b;
	public static int invite_button_margin = 0x7f06017c;
	public static int invite_button_text_size = 0x7f06017d;
	public static int invite_detail_text_margin = 0x7f06017e;
	public static int invite_detail_text_size = 0x7f06017f;
	public static int invite_facebook_detail_text_size = 0x7f060180;
	public static int invite_facebook_margin = 0x7f060181;
	public static int invite_facebook_time_text_size = 0x7f060182;
	public static int invite_image_padding = 0x7f060183;
	public static int invite_message_text_size = 0x7f060184;
	public static int item_exercise_cal_margin_left = 0x7f060185;
	public static int item_exercise_list_time_margin_left = 0x7f060186;
	public static int item_exercise_name_margin_left = 0x7f060187;
	public static int item_exercise_name_margin_top = 0x7f060188;
	public static int item_exercise_time_min_size = 0x7f060189;
	/**
	 * The two item_weight_ fields take 0x7f06018d and 0x7f06018e, with three values skipped after
	 * item_exercise_time_min_size.
	 */
	public static int item_weight_list_time_margin_left = 0x7f06018d;
	public static int item_weight_list_time_margin_top_bottom = 0x7f06018e;
	/**
	 * The eleven level_ fields run 0x7f06027e through 0x7f060288; the first prints as 2131100286.
	 * No field holds any of the 239 values between 0x7f06018e and 0x7f06027e.
	 */
	public static int level_header_detail_text_size = 0x7f06027e;
	public static int level_header_image_margin = 0x7f06027f;
	public static int level_header_text_margin = 0x7f060280;
	public static int level_header_text_size = 0x7f060281;
	public static int level_image_size = 0x7f060282;
	public static int level_item_data_text_margin = 0x7f060283;
	public static int level_item_data_text_size = 0x7f060284;
	public static int level_item_layout_margin = 0x7f060285;
	public static int level_item_text_size = 0x7f060286;
	public static int level_item_unit_text_size = 0x7f060287;
	public static int level_layout_margin = 0x7f060288;
	/**
	 * like_course_tag_min_width sorts under "lik", so it sits here at 0x7f060289, far from
	 * course_tag_min_width at 0x7f0600d6. The two are separate fields with different values.
	 * line_height and the two logo_ fields continue the run to 0x7f06028c.
	 */
	public static int like_course_tag_min_width = 0x7f060289;
	public static int line_height = 0x7f06028a;
	public static int logo_image_height = 0x7f06028b;
	public static int logo_image_margin = 0x7f06028c;
	/**
	 * The twelve medal_ fields run 0x7f060436 through 0x7f060441; the first prints as 2131100726.
	 * The 425 values between 0x7f06028c and 0x7f060436 match no field. From here through the end
	 * of moment_, 76 fields form one unbroken run.
	 */
	public static int medal_dialog_detail_text_size = 0x7f060436;
	public static int medal_dialog_image_margin = 0x7f060437;
	public static int medal_dialog_image_size = 0x7f060438;
	public static int medal_dialog_title_margin = 0x7f060439;
	public static int medal_dialog_title_size = 0x7f06043a;
	public static int medal_header_text_margin = 0x7f06043b;
	public static int medal_header_text_size = 0x7f06043c;
	public static int medal_image_margin = 0x7f06043d;
	public static int medal_image_size = 0x7f06043e;
	public static int medal_item_text_margin = 0x7f06043f;
	public static int medal_item_text_padding = 0x7f060440;
	public static int medal_item_text_size = 0x7f060441;
	/**
	 * The nine menstruation_ fields take 0x7f060442 through 0x7f06044a. "mens" sorts before
	 * "menu", so the three menu_ fields follow at 0x7f06044b through 0x7f06044d.
	 */
	public static int menstruation_add_layout_margin = 0x7f060442;
	public static int menstruation_edit_margin = 0x7f060443;
	public static int menstruation_edit_text_size = 0x7f060444;
	public static int menstruation_input_margin = 0x7f060445;
	public static int menstruation_input_min_size = 0x7f060446;
	public static int menstruation_list_padding = 0x7f060447;
	public static int menstruation_list_text_size = 0x7f060448;
	public static int menstruation_radio_text_size = 0x7f060449;
	public static int menstruation_time_input_width = 0x7f06044a;
	public static int menu_banner_padding = 0x7f06044b;
	public static int menu_banner_size = 0x7f06044c;
	public static int menu_search_size = 0x7f06044d;
	/**
	 * moment_ is the largest prefix group here: 52 fields from 0x7f06044e through 0x7f060481,
	 * since 0x481 minus 0x44e is 51 steps. moment_add_comment_text_size precedes
	 * moment_address_1_text_size because '_' (0x5F) is below 'r' (0x72).
	 */
	public static int moment_add_comment_text_size = 0x7f06044e;
	public static int moment_address_1_text_size = 0x7f06044f;
	public static int moment_address_2_text_size = 0x7f060450;
	public static int moment_avatar_size = 0x7f060451;
	public static int moment_comment_avatar_size = 0x7f060452;
	public static int moment_comment_title_text_size = 0x7f060453;
	public static int moment_complete_height = 0x7f060454;
	public static int moment_complete_text_size = 0x7f060455;
	public static int moment_complete_width = 0x7f060456;
	public static int moment_content_text_size = 0x7f060457;
	public static int moment_create_bar_padding = 0x7f060458;
	public static int moment_create_bar_size = 0x7f060459;
	public static int moment_create_margin = 0x7f06045a;
	public static int moment_create_text_size = 0x7f06045b;
	public static int moment_delete_max_size = 0x7f06045c;
	public static int moment_follow_count_text_size = 0x7f06045d;
	public static int moment_follow_status_min_size = 0x7f06045e;
	public static int moment_follow_status_text_size = 0x7f06045f;
	public static int moment_follow_status_text_size_small = 0x7f060460;
	public static int moment_image_layout_size = 0x7f060461;
	public static int moment_image_size = 0x7f060462;
	public static int moment_item_margin = 0x7f060463;
	public static int moment_like_image_margin = 0x7f060464;
	public static int moment_like_image_size = 0x7f060465;
	public static int moment_like_text_margin = 0x7f060466;
	public static int moment_location_cancel_image_size = 0x7f060467;
	public static int moment_location_image_size = 0x7f060468;
	public static int moment_location_size = 0x7f060469;
	public static int moment_location_text_size = 0x7f06046a;
	public static int moment_min_follow_text = 0x7f06046b;
	public static int moment_nick_name_text_size = 0x7f06046c;
	public static int moment_null_button_margin = 0x7f06046d;
	public static int moment_null_content_text_size = 0x7f06046e;
	public static int moment_null_image_margin = 0x7f06046f;
	public static int moment_null_title_text_size = 0x7f060470;
	public static int moment_permission_text_size = 0x7f060471;
	public static int moment_policy_title_text_size = 0x7f060472;
	public static int moment_profile_icon_size = 0x7f060473;
	public static int moment_record_text_size = 0x7f060474;
	public static int moment_role_image_size = 0x7f060475;
	/**
	 * The numbered pair takes adjacent values, 0x7f060476 for _1 and 0x7f060477 for _2, so the
	 * suffix digit decides their order.
	 */
	public static int moment_status_bar_height_1 = 0x7f060476;
	public static int moment_status_bar_height_2 = 0x7f060477;
	public static int moment_time_text_size = 0x7f060478;
	public static int moment_url_image_size = 0x7f060479;
	public static int moment_user_info_margin = 0x7f06047a;
	public static int moment_user_info_text_size = 0x7f06047b;
	public static int moment_user_introduction_text_size = 0x7f06047c;
	public static int moment_user_name_text_size = 0x7f06047d;
	public static int moment_user_title_profile_size = 0x7f06047e;
	public static int moment_user_title_text_size = 0x7f06047f;
	public static int moment_video_play_max_size = 0x7f060480;
	public static int moment_video_progress_bar_size = 0x7f060481;
	/**
	 * The 34 my_page_ fields take 0x7f060548 through 0x7f060569; the first prints as 2131101000.
	 * The 198 values between 0x7f060481 and 0x7f060548 are held by no field.
	 */
	public static int my_page_bmi_bar_text_size = 0x7f060548;
	public static int my_page_bmi_margin = 0x7f060549;
	public static int my_page_bmi_text_size = 0x7f06054a;
	public static int my_page_bmi_view_height = 0x7f06054b;
	public static int my_page_button_margin = 0x7f06054c;
	public static int my_page_button_padding = 0x7f06054d;
	public static int my_page_chart_divide = 0x7f06054e;
	public static int my_page_chart_margin = 0x7f06054f;
	public static int my_page_icon_layout_margin = 0x7f060550;
	public static int my_page_icon_text_size = 0x7f060551;
	public static int my_page_level_card_margin = 0x7f060552;
	public static int my_page_level_card_padding = 0x7f060553;
	public static int my_page_level_layout_padding = 0x7f060554;
	public static int my_page_level_text_size_left = 0x7f060555;
	public static int my_page_level_text_size_right = 0x7f060556;
	public static int my_page_login_bonus_text_size = 0x7f060557;
	public static int my_page_medal_text_count_margin = 0x7f060558;
	public static int my_page_medal_text_count_size = 0x7f060559;
	public static int my_page_medal_text_margin = 0x7f06055a;
	public static int my_page_medal_text_size = 0x7f06055b;
	public static int my_page_menu_layout_padding = 0x7f06055c;
	public static int my_page_menu_text_size = 0x7f06055d;
	public static int my_page_name_margin = 0x7f06055e;
	public static int my_page_name_size = 0x7f06055f;
	public static int my_page_navigation_text_size = 0x7f060560;
	public static int my_page_profile_margin = 0x7f060561;
	public static int my_page_profile_name_text_size = 0x7f060562;
	public static int my_page_profile_text_size = 0x7f060563;
	public static int my_page_reminder_margin = 0x7f060564;
	public static int my_page_reminder_text_padding = 0x7f060565;
	public static int my_page_reminder_text_size = 0x7f060566;
	public static int my_page_title_margin = 0x7f060567;
	public static int my_page_title_size = 0x7f060568;
	public static int my_page_top_icon_size = 0x7f060569;
	/**
	 * The nav_header_ fields through not_joined_text_size are nine fields in the unbroken range
	 * 0x7f06056a to 0x7f060572. "na" sorts before "ne", which sorts before "ni" and "no".
	 */
	public static int nav_header_height = 0x7f06056a;
	public static int nav_header_icon_size = 0x7f06056b;
	public static int nav_header_text_size = 0x7f06056c;
	public static int nav_header_vertical_spacing = 0x7f06056d;
	public static int next_button_margin = 0x7f06056e;
	public static int nickname_input_text_size = 0x7f06056f;
	public static int not_joined_layout_margin = 0x7f060570;
	public static int not_joined_text_margin = 0x7f060571;
	public static int not_joined_text_size = 0x7f060572;
	/**
	 * The six pager_ fields run 0x7f060582 through 0x7f060587. Fifteen values between 0x7f060572
	 * and 0x7f060582 match no field.
	 */
	public static int pager_content_size = 0x7f060582;
	public static int pager_line_margin = 0x7f060583;
	public static int pager_point_layout_margin = 0x7f060584;
	public static int pager_point_margin = 0x7f060585;
	public static int pager_title_margin = 0x7f060586;
	public static int pager_unit_size = 0x7f060587;
	/**
	 * The twelve plan_ fields start at 0x7f06058c, after a four-value hole. From here through
	 * step_time_text_size, 180 fields fill 0x7f06058c to 0x7f06063f without a single gap: 0x63f
	 * minus 0x58c is 179, plus one.
	 */
	public static int plan_bar_height = 0x7f06058c;
	public static int plan_bar_size = 0x7f06058d;
	public static int plan_course_tag_margin = 0x7f06058e;
	public static int plan_day_text_size = 0x7f06058f;
	public static int plan_desc_text_detail_size = 0x7f060590;
	public static int plan_desc_text_margin = 0x7f060591;
	public static int plan_desc_text_title_size = 0x7f060592;
	public static int plan_line_margin = 0x7f060593;
	public static int plan_tag_margin = 0x7f060594;
	public static int plan_tag_text_size = 0x7f060595;
	public static int plan_tag_text_size_small = 0x7f060596;
	public static int plan_time_text_margin = 0x7f060597;
	/**
	 * The 26 player_ fields run 0x7f060598 through 0x7f0605b1. player_cancel_button_size2 precedes
	 * player_cancel_button_size_blue because '2' (0x32) sorts before '_' (0x5F).
	 */
	public static int player_btn_margin = 0x7f060598;
	public static int player_button_bgm_layout = 0x7f060599;
	public static int player_button_size = 0x7f06059a;
	public static int player_cancel_button_margin = 0x7f06059b;
	public static int player_cancel_button_padding = 0x7f06059c;
	public static int player_cancel_button_size = 0x7f06059d;
	public static int player_cancel_button_size2 = 0x7f06059e;
	public static int player_cancel_button_size_blue = 0x7f06059f;
	public static int player_circle_progress_margin = 0x7f0605a0;
	public static int player_circle_progress_size = 0x7f0605a1;
	public static int player_play_margin = 0x7f0605a2;
	public static int player_rest_circle_bar_margin = 0x7f0605a3;
	public static int player_rest_circle_bar_size = 0x7f0605a4;
	public static int player_rest_circle_layout_margin = 0x7f0605a5;
	public static int player_rest_text_size = 0x7f0605a6;
	public static int player_rest_title_margin = 0x7f0605a7;
	public static int player_rest_title_size = 0x7f0605a8;
	public static int player_setting = 0x7f0605a9;
	public static int player_setting_bgm = 0x7f0605aa;
	public static int player_setting_bgm_allow = 0x7f0605ab;
	public static int player_setting_bgm_song = 0x7f0605ac;
	public static int player_setting_text_size = 0x7f0605ad;
	public static int player_sound_margin = 0x7f0605ae;
	public static int player_time_progress_size = 0x7f0605af;
	public static int player_title_text_offset = 0x7f0605b0;
	public static int player_title_text_size = 0x7f0605b1;
	/**
	 * The eleven premium_ fields take 0x7f0605b2 through 0x7f0605bc. Then profile_ and
	 * progress_view_height follow at 0x7f0605bd to 0x7f0605bf, since "pre" sorts before "prof",
	 * which sorts before "prog".
	 */
	public static int premium_detail_text_size = 0x7f0605b2;
	public static int premium_hint_text_size = 0x7f0605b3;
	public static int premium_layout_height = 0x7f0605b4;
	public static int premium_layout_margin = 0x7f0605b5;
	public static int premium_logo_margin = 0x7f0605b6;
	public static int premium_margin = 0x7f0605b7;
	public static int premium_monthly_detail_text_size = 0x7f0605b8;
	public static int premium_monthly_title_text_size = 0x7f0605b9;
	public static int premium_padding = 0x7f0605ba;
	public static int premium_title_margin = 0x7f0605bb;
	public static int premium_try_text_size = 0x7f0605bc;
	public static int profile_margin_bottom = 0x7f0605bd;
	public static int profile_margin_top = 0x7f0605be;
	public static int progress_view_height = 0x7f0605bf;
	/**
	 * The five ranking_ and six register_ fields run together from 0x7f0605c0 to 0x7f0605ca.
	 */
	public static int ranking_bar_width = 0x7f0605c0;
	public static int ranking_category_text_size = 0x7f0605c1;
	public static int ranking_course_text_size = 0x7f0605c2;
	public static int ranking_image_max_size = 0x7f0605c3;
	public static int ranking_title_text_size = 0x7f0605c4;
	public static int register_done_icon_height = 0x7f0605c5;
	public static int register_done_layout_padding = 0x7f0605c6;
	public static int register_done_margin = 0x7f0605c7;
	public static int register_input_text_size = 0x7f0605c8;
	public static int register_recommend_card_margin = 0x7f0605c9;
	public static int register_recommend_image_height = 0x7f0605ca;
	/**
	 * The twelve reminder_ fields occupy 0x7f0605cb through 0x7f0605d6. The reminder_time_ entries
	 * come before reminder_title_height because 'm' sorts before 't'.
	 */
	public static int reminder_button_margin_large = 0x7f0605cb;
	public static int reminder_day_height = 0x7f0605cc;
	public static int reminder_margin_large = 0x7f0605cd;
	public static int reminder_margin_middle = 0x7f0605ce;
	public static int reminder_margin_small = 0x7f0605cf;
	public static int reminder_time_day_height = 0x7f0605d0;
	public static int reminder_time_title_height = 0x7f0605d1;
	public static int reminder_time_title_width = 0x7f0605d2;
	public static int reminder_title_height = 0x7f0605d3;
	public static int reminder_today_height = 0x7f0605d4;
	public static int reminder_week_button_margin_buttom = 0x7f0605d5;
	public static int reminder_week_button_margin_top = 0x7f0605d6;
	/**
	 * The four result_ fields take 0x7f0605d7 through 0x7f0605da.
	 */
	public static int result_hint_text_size = 0x7f0605d7;
	public static int result_line_margin = 0x7f0605d8;
	public static int result_view_margin_left = 0x7f0605d9;
	public static int result_view_margin_top = 0x7f0605da;
	/**
	 * The 31 run_ fields take 0x7f0605db through 0x7f0605f9. They all precede running_ because '_'
	 * (0x5F) sorts before 'n' (0x6E).
	 */
	public static int run_bar_margin_sider = 0x7f0605db;
	public static int run_button_margin = 0x7f0605dc;
	public static int run_button_text_size = 0x7f0605dd;
	public static int run_crontol_button_size = 0x7f0605de;
	public static int run_finish_button_margin = 0x7f0605df;
	public static int run_finish_map_height = 0x7f0605e0;
	public static int run_goal_view_margin_left = 0x7f0605e1;
	public static int run_goal_view_margin_start = 0x7f0605e2;
	public static int run_goal_view_margin_top = 0x7f0605e3;
	public static int run_goal_view_padding_top = 0x7f0605e4;
	public static int run_icon_height = 0x7f0605e5;
	public static int run_icon_margin_sider = 0x7f0605e6;
	public static int run_icon_margin_top = 0x7f0605e7;
	public static int run_icon_width = 0x7f0605e8;
	public static int run_icon_width_1 = 0x7f0605e9;
	public static int run_icon_width_2 = 0x7f0605ea;
	public static int run_margin = 0x7f0605eb;
	public static int run_result_data_text_size = 0x7f0605ec;
	public static int run_result_distance_text_size = 0x7f0605ed;
	public static int run_result_graph_margin = 0x7f0605ee;
	public static int run_result_text_size = 0x7f0605ef;
	public static int run_setting_text_view_width = 0x7f0605f0;
	public static int run_setting_title_height = 0x7f0605f1;
	public static int run_setting_title_padding_bottom = 0x7f0605f2;
	public static int run_view_card_elevation = 0x7f0605f3;
	public static int run_view_card_scroll_content_padding = 0x7f0605f4;
	public static int run_view_margin = 0x7f0605f5;
	public static int run_view_result_data_title_space = 0x7f0605f6;
	public static int run_view_result_line_chart_height = 0x7f0605f7;
	public static int run_view_result_map_pin_marker = 0x7f0605f8;
	public static int run_voice_guide_item_height = 0x7f0605f9;
	/**
	 * The eleven running_ fields continue at 0x7f0605fa through 0x7f060604.
	 */
	public static int running_activity_text_size = 0x7f0605fa;
	public static int running_circle_margin = 0x7f0605fb;
	public static int running_data_text_margin = 0x7f0605fc;
	public static int running_float_button_margin = 0x7f0605fd;
	public static int running_goal_detail_text_size = 0x7f0605fe;
	public static int running_goal_set_button_padding = 0x7f0605ff;
	public static int running_goal_unit_text_size = 0x7f060600;
	public static int running_rank_text_size = 0x7f060601;
	public static int running_rank_unit_text_size = 0x7f060602;
	public static int running_setting_button_margin = 0x7f060603;
	public static int running_title_layout_padding = 0x7f060604;
	/**
	 * The six search_ and five segment_ fields take 0x7f060605 through 0x7f06060f.
	 * search_bar_items_margin_left precedes search_bar_margin_left because 'i' sorts before 'm'.
	 */
	public static int search_bar_items_margin_left = 0x7f060605;
	public static int search_bar_margin_left = 0x7f060606;
	public static int search_course_scroll_margin = 0x7f060607;
	public static int search_course_text_min_size = 0x7f060608;
	public static int search_course_text_size = 0x7f060609;
	public static int search_layout_padding = 0x7f06060a;
	public static int segment_control_margin = 0x7f06060b;
	public static int segment_control_text_size = 0x7f06060c;
	public static int segment_corner = 0x7f06060d;
	public static int segment_horizonGap = 0x7f06060e;
	public static int segment_verticalGap = 0x7f06060f;
	/**
	 * select_point_size, 0x7f060610, sits between segment_ and serial_ because "seg" sorts before
	 * "sel", which sorts before "ser".
	 */
	public static int select_point_size = 0x7f060610;
	/**
	 * The eight serial_, seven setting_ and seven share_ fields fill 0x7f060611 through 0x7f060626
	 * in that order.
	 */
	public static int serial_alert_text_size = 0x7f060611;
	public static int serial_input_bottom_margin = 0x7f060612;
	public static int serial_input_hint_text_size = 0x7f060613;
	public static int serial_input_line_margin = 0x7f060614;
	public static int serial_input_min_size = 0x7f060615;
	public static int serial_input_text_size = 0x7f060616;
	public static int serial_input_top_margin = 0x7f060617;
	public static int serial_layout_margin = 0x7f060618;
	public static int setting_camera_icon_margin = 0x7f060619;
	public static int setting_item_padding = 0x7f06061a;
	public static int setting_item_padding_left = 0x7f06061b;
	public static int setting_item_text_size = 0x7f06061c;
	public static int setting_layout_padding_top = 0x7f06061d;
	public static int setting_line_margin = 0x7f06061e;
	public static int setting_title_size = 0x7f06061f;
	public static int share_float_margin_bottom = 0x7f060620;
	public static int share_float_margin_top = 0x7f060621;
	public static int share_float_size = 0x7f060622;
	public static int share_select_view_size = 0x7f060623;
	public static int share_text_margin = 0x7f060624;
	public static int share_text_size = 0x7f060625;
	public static int share_trim_button_margin = 0x7f060626;
	/**
	 * The thirteen slow_ fields run 0x7f060627 through 0x7f060633. Each _land entry is one below
	 * its _port partner, because "land" sorts before "port".
	 */
	public static int slow_action_margin_land = 0x7f060627;
	public static int slow_action_margin_port = 0x7f060628;
	public static int slow_action_text_size = 0x7f060629;
	public static int slow_detail_margin_land = 0x7f06062a;
	public static int slow_detail_margin_port = 0x7f06062b;
	public static int slow_expansion_padding = 0x7f06062c;
	public static int slow_expansion_size = 0x7f06062d;
	public static int slow_gray_view_margin = 0x7f06062e;
	public static int slow_land_padding = 0x7f06062f;
	public static int slow_land_width = 0x7f060630;
	public static int slow_line_margin = 0x7f060631;
	public static int slow_text_size = 0x7f060632;
	public static int slow_title_margin = 0x7f060633;
	/**
	 * The twelve step_ fields take 0x7f060634 through 0x7f06063f. step_time_text_size ends the
	 * 180-value unbroken run that began at plan_bar_height.
	 */
	public static int step_aim_margin = 0x7f060634;
	public static int step_count_button_margin = 0x7f060635;
	public static int step_count_cancel_text_size = 0x7f060636;
	public static int step_count_detail_text_size = 0x7f060637;
	public static int step_count_image_margin = 0x7f060638;
	public static int step_count_title_margin_bottom = 0x7f060639;
	public static int step_count_title_margin_top = 0x7f06063a;
	public static int step_count_title_text_size = 0x7f06063b;
	public static int step_data_margin = 0x7f06063c;
	public static int step_data_text_size = 0x7f06063d;
	public static int step_distance_text_size = 0x7f06063e;
	public static int step_time_text_size = 0x7f06063f;
	/**
	 * text_hint_ starts at 0x7f060644, after four unheld values. third_party_ then continues
	 * without a hole to 0x7f06064a.
	 */
	public static int text_hint_margin = 0x7f060644;
	public static int text_hint_size = 0x7f060645;
	public static int third_party_icon_margin = 0x7f060646;
	public static int third_party_icon_margin_horizon = 0x7f060647;
	public static int third_party_icon_padding = 0x7f060648;
	public static int third_party_icon_size = 0x7f060649;
	public static int third_party_text_size = 0x7f06064a;
	/**
	 * The two toro_media_ fields take 0x7f060653 and 0x7f060654, after eight skipped values. From
	 * here through tv_tag_padding, 45 fields are consecutive up to 0x7f06067f.
	 */
	public static int toro_media_button_height = 0x7f060653;
	public static int toro_media_button_width = 0x7f060654;
	public static int tutorial_btn_margin_bottom = 0x7f060655;
	public static int tutorial_btn_padding = 0x7f060656;
	public static int tutorial_btn_text_size = 0x7f060657;
	public static int tutorial_dots_height = 0x7f060658;
	public static int tutorial_margin = 0x7f060659;
	public static int tutorial_pager_margin = 0x7f06065a;
	public static int tutorial_text_size = 0x7f06065b;
	/**
	 * The 36 tv_ fields run 0x7f06065c through 0x7f06067f, the second-largest prefix group after
	 * moment_. "tutorial" sorts before "tv" because 'u' comes before 'v'.
	 */
	public static int tv_about_layout_padding = 0x7f06065c;
	public static int tv_about_margin = 0x7f06065d;
	public static int tv_base_margin = 0x7f06065e;
	public static int tv_button_margin = 0x7f06065f;
	public static int tv_button_padding = 0x7f060660;
	public static int tv_button_text_size = 0x7f060661;
	public static int tv_card_height = 0x7f060662;
	public static int tv_card_width = 0x7f060663;
	public static int tv_detail_card_height = 0x7f060664;
	public static int tv_detail_card_width = 0x7f060665;
	public static int tv_detail_image_z = 0x7f060666;
	public static int tv_first_button_margin = 0x7f060667;
	public static int tv_first_button_text_size = 0x7f060668;
	public static int tv_first_image_size = 0x7f060669;
	public static int tv_first_layout_padding = 0x7f06066a;
	public static int tv_first_text_margin = 0x7f06066b;
	public static int tv_first_text_size = 0x7f06066c;
	public static int tv_grid_item_height = 0x7f06066d;
	public static int tv_grid_item_width = 0x7f06066e;
	public static int tv_player_icon_play_padding = 0x7f06066f;
	public static int tv_player_icon_play_size = 0x7f060670;
	public static int tv_player_icon_pre_padding = 0x7f060671;
	public static int tv_player_icon_pre_size = 0x7f060672;
	public static int tv_player_title_margin = 0x7f060673;
	public static int tv_premium_image_padding = 0x7f060674;
	public static int tv_premium_right_margin = 0x7f060675;
	public static int tv_premium_top_margin = 0x7f060676;
	public static int tv_premium_try_text_margin = 0x7f060677;
	public static int tv_premium_try_text_size = 0x7f060678;
	public static int tv_progress_size = 0x7f060679;
	public static int tv_qr_padding = 0x7f06067a;
	public static int tv_qr_text_size = 0x7f06067b;
	public static int tv_row_margin = 0x7f06067c;
	public static int tv_tag_margin = 0x7f06067d;
	public static int tv_tag_min_size = 0x7f06067e;
	public static int tv_tag_padding = 0x7f06067f;
	/**
	 * user_entry_ starts at 0x7f0606e3, which prints as 2131101411. No field holds the 99 values
	 * between 0x7f06067f and it. The last 33 fields, from here to the end, are consecutive.
	 */
	public static int user_entry_button_margin = 0x7f0606e3;
	public static int user_entry_hint_text_margin = 0x7f0606e4;
	public static int user_entry_hint_text_size = 0x7f0606e5;
	public static int verify_code_dialog_margin = 0x7f0606e6;
	public static int weight_list_view_margin_left_right = 0x7f0606e7;
	public static int weight_list_view_margin_top = 0x7f0606e8;
	/**
	 * The eleven wiki_ fields take 0x7f0606e9 through 0x7f0606f3. "wiki" sorts before "workout"
	 * because 'i' comes before 'o'.
	 */
	public static int wiki_category_drawable_padding = 0x7f0606e9;
	public static int wiki_category_text_size = 0x7f0606ea;
	public static int wiki_detail_text_size = 0x7f0606eb;
	public static int wiki_item_coin_padding = 0x7f0606ec;
	public static int wiki_item_coin_size = 0x7f0606ed;
	public static int wiki_item_coin_text_size = 0x7f0606ee;
	public static int wiki_item_min_size = 0x7f0606ef;
	public static int wiki_item_text_margin = 0x7f0606f0;
	public static int wiki_layout_padding = 0x7f0606f1;
	public static int wiki_title_margin = 0x7f0606f2;
	public static int wiki_title_text_size = 0x7f0606f3;
	/**
	 * The sixteen workout_ fields fill the last run, 0x7f0606f4 through 0x7f060703.
	 */
	public static int workout_action_image_size = 0x7f0606f4;
	public static int workout_banner_dot_height = 0x7f0606f5;
	public static int workout_banner_title_text_size = 0x7f0606f6;
	public static int workout_home_text_margin = 0x7f0606f7;
	public static int workout_home_text_padding = 0x7f0606f8;
	public static int workout_home_text_size_1 = 0x7f0606f9;
	public static int workout_home_text_size_2 = 0x7f0606fa;
	public static int workout_like_new_text_size = 0x7f0606fb;
	public static int workout_like_text_size = 0x7f0606fc;
	public static int workout_margin = 0x7f0606fd;
	public static int workout_recommend_margin = 0x7f0606fe;
	public static int workout_step_data_text_size = 0x7f0606ff;
	public static int workout_step_image_size = 0x7f060700;
	public static int workout_step_margin = 0x7f060701;
	public static int workout_step_title_text_size = 0x7f060702;
	/**
	 * workout_step_unit_text_size has the largest value, 0x7f060703, which prints as 2131101443.
	 * From 0x7f060051 to here spans 1715 values, of which 627 are held. All values are below
	 * 0x80000000, so they stay positive, and signed and unsigned comparisons order them the same
	 * way.
	 */
	public static int workout_step_unit_text_size = 0x7f060703;
}
