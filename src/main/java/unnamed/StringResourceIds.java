/*
 * Holds a flat table of named int values and nothing else. Every member is a public static int
 * field with a literal initializer, and the class declares no methods or nested types. Callers
 * read a value by field name; for example, StringResourceIds.app_name yields 2131886182. No field
 * is final, so none is a compile-time constant: each read fetches the field at run time, any code
 * with access can assign a new value, and no field can serve as a switch case label. Names appear
 * in ASCII order, capitalised names first, and values rise strictly in that same order, so no two
 * fields share a value.
 */
package unnamed;

/**
 * Being abstract, the class cannot be created with new, though a subclass could extend it. All
 * members are static, so code never needs an instance and reaches them through the class name.
 * Each static field has one copy per loaded class, so an assignment made anywhere is seen by every
 * later read through the same class loader. The literals are stored when the class is first
 * initialized, which the first access to any field triggers.
 */
public abstract class StringResourceIds {
    /**
     * Holds the smallest value in the table, 2131886080. It sorts ahead of every lowercase name
     * because ASCII places capital letters before lowercase ones. The Running group that follows
     * also starts with a capital, so it too comes before every lowercase name.
     */
    public static int GPS_error = 2131886080;
    /**
     * Running and the 52 Running_ fields after it take 53 consecutive values, from 2131886081 to
     * 2131886133. That is one value per field with no gaps, because 2131886133 minus 2131886081 is
     * 52, and adding one gives the 53 fields.
     */
    public static int Running = 2131886081;
    /**
     * The three Running_activity_detail_ fields are adjacent: 2131886082, 2131886083 and
     * 2131886084. That adjacency comes from name order alone. The class has no constant marking
     * where such a set begins or ends, so code choosing among them should name each field rather
     * than add an offset to the first.
     */
    public static int Running_activity_detail_free = 2131886082;
    public static int Running_activity_detail_run = 2131886083;
    public static int Running_activity_detail_walking = 2131886084;
    public static int Running_activity_title = 2131886085;
    public static int Running_distance_des = 2131886086;
    /**
     * Running_distance_format and Running_distance_format_with_goal are neighbours, 2131886087 and
     * 2131886088. The longer name sorts right after the shorter one because the shorter is its
     * prefix. The same prefix rule keeps each pace and time format beside its _with_goal form.
     */
    public static int Running_distance_format = 2131886087;
    public static int Running_distance_format_with_goal = 2131886088;
    public static int Running_distance_unit = 2131886089;
    public static int Running_distance_unit_dec = 2131886090;
    public static int Running_error_distance = 2131886091;
    public static int Running_error_pace = 2131886092;
    public static int Running_error_time = 2131886093;
    public static int Running_error_voice_guide_distance = 2131886094;
    public static int Running_error_voice_guide_time = 2131886095;
    public static int Running_finish = 2131886096;
    public static int Running_finish_conform = 2131886097;
    public static int Running_finish_tip = 2131886098;
    public static int Running_goal = 2131886099;
    public static int Running_goal_detail_distance = 2131886100;
    public static int Running_goal_detail_free = 2131886101;
    public static int Running_goal_detail_pace = 2131886102;
    public static int Running_goal_detail_time = 2131886103;
    public static int Running_goal_pace = 2131886104;
    public static int Running_goal_title = 2131886105;
    public static int Running_kcal_des = 2131886106;
    public static int Running_kcal_format = 2131886107;
    public static int Running_now = 2131886108;
    public static int Running_now_detail = 2131886109;
    public static int Running_pace_des = 2131886110;
    public static int Running_pace_format = 2131886111;
    public static int Running_pace_format_with_goal = 2131886112;
    public static int Running_pace_unit = 2131886113;
    public static int Running_restart_conform = 2131886114;
    public static int Running_setting_title = 2131886115;
    /**
     * Running_start (2131886116) and Running_start_now (2131886117) are adjacent only because one
     * name is a prefix of the other. Lowercase running_ names sort far later; running_button_start
     * is 2131886863, which is 747 above this value.
     */
    public static int Running_start = 2131886116;
    public static int Running_start_now = 2131886117;
    public static int Running_step_des = 2131886118;
    public static int Running_time_des = 2131886119;
    public static int Running_time_format = 2131886120;
    public static int Running_time_format_with_goal = 2131886121;
    public static int Running_time_hmmss_format = 2131886122;
    public static int Running_time_mss_format = 2131886123;
    public static int Running_time_second_unit = 2131886124;
    public static int Running_time_unit = 2131886125;
    public static int Running_unfinish_conform = 2131886126;
    public static int Running_voice = 2131886127;
    public static int Running_voice_detail = 2131886128;
    public static int Running_voice_distance_title = 2131886129;
    public static int Running_voice_off = 2131886130;
    public static int Running_voice_time_title = 2131886131;
    public static int Running_voice_title = 2131886132;
    /**
     * The last capitalised field, 2131886133. The next value in the file does not follow it
     * directly, so the capitalised block ends here.
     */
    public static int Running_voice_volume_title = 2131886133;
    /**
     * The values are not dense. This field, at 2131886161, sits 28 above
     * Running_voice_volume_title at 2131886133. Code must not treat the table as a contiguous
     * array, and it must not work out how many fields exist from the first and last values.
     */
    public static int about_button_policy = 2131886161;
    public static int about_button_rule = 2131886162;
    public static int about_copy_right = 2131886163;
    public static int about_version = 2131886164;
    public static int action_save_photo = 2131886165;
    public static int activity = 2131886166;
    public static int aim_detail_calorie = 2131886167;
    public static int aim_dialog_button = 2131886168;
    public static int aim_dialog_content = 2131886169;
    public static int aim_dialog_title = 2131886170;
    public static int aim_diet = 2131886171;
    public static int aim_muscle = 2131886172;
    public static int aim_ok = 2131886173;
    public static int aim_select_title = 2131886174;
    public static int aim_shape = 2131886175;
    public static int aim_title = 2131886176;
    public static int aim_type_calorie = 2131886177;
    public static int aim_type_steps = 2131886178;
    public static int alert_logout = 2131886179;
    public static int already_received_coins_of_today = 2131886180;
    /**
     * app_name, 2131886182, skips 2131886181 between already_received_coins_of_today at 2131886180
     * and itself. The next field, at 2131886184, skips one more value. So gaps occur inside a
     * single initial letter as well as between groups.
     */
    public static int app_name = 2131886182;
    public static int avatar_upload_album = 2131886184;
    public static int avatar_upload_camera = 2131886185;
    public static int banner_title = 2131886186;
    public static int birthday_format = 2131886187;
    public static int birthday_title = 2131886188;
    public static int bmi_chart_button = 2131886189;
    /**
     * The bmi_ values follow the alphabetical order of their suffixes. The size of a value
     * therefore says nothing about the suffix it carries. bmi_normal is 2131886190, bmi_title is
     * 2131886194 and bmi_underweight is the largest at 2131886195, so bmi_title falls inside the
     * run.
     */
    public static int bmi_normal = 2131886190;
    public static int bmi_obese1 = 2131886191;
    public static int bmi_obese2 = 2131886192;
    public static int bmi_overweight = 2131886193;
    public static int bmi_title = 2131886194;
    public static int bmi_underweight = 2131886195;
    /**
     * button_close, 2131886202, is seven above bmi_underweight at 2131886195. Between them lie six
     * unused values, from 2131886196 to 2131886201.
     */
    public static int button_close = 2131886202;
    public static int button_send = 2131886203;
    public static int calendar_time = 2131886204;
    public static int calendar_title = 2131886205;
    public static int category_body_part = 2131886213;
    public static int category_program = 2131886214;
    public static int charge_need_login = 2131886218;
    public static int check_in = 2131886219;
    public static int checked_in = 2131886220;
    public static int clip_board_copy = 2131886222;
    public static int coin_charge = 2131886223;
    public static int coin_charge_hint = 2131886224;
    public static int coin_charge_title = 2131886225;
    public static int coin_detail_title = 2131886226;
    public static int coin_expire = 2131886227;
    public static int coin_expire_date = 2131886228;
    public static int coin_expire_none = 2131886229;
    public static int coin_expire_title = 2131886230;
    public static int coin_free = 2131886231;
    public static int coin_hint = 2131886232;
    public static int coin_like_charge = 2131886233;
    /**
     * The ten coin_log_ fields take the consecutive values 2131886234 to 2131886243 in suffix
     * order. Their offsets from coin_log_charge reflect alphabetical position only. A lookup keyed
     * by log kind has to list each field by name; for example, coin_log_charge + 5 lands on
     * coin_log_medal at 2131886240.
     */
    public static int coin_log_charge = 2131886234;
    public static int coin_log_coupon = 2131886235;
    public static int coin_log_event = 2131886236;
    public static int coin_log_invite = 2131886237;
    public static int coin_log_invited = 2131886238;
    public static int coin_log_invited_done = 2131886239;
    public static int coin_log_medal = 2131886240;
    public static int coin_log_purchase = 2131886241;
    public static int coin_log_running_level_up = 2131886242;
    public static int coin_log_workout_level_up = 2131886243;
    public static int coin_own = 2131886244;
    public static int coin_premium = 2131886245;
    public static int coin_premium_title = 2131886246;
    public static int coin_server_sync = 2131886247;
    public static int coin_sync_fail = 2131886248;
    public static int coin_tab_charge = 2131886249;
    public static int coin_tab_purchase = 2131886250;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886251;
    /**
     * comment_guide, 2131886275, is 24 above the field before it at 2131886251. This is another
     * gap of 23 unused values inside the same initial letter.
     */
    public static int comment_guide = 2131886275;
    public static int comment_mail = 2131886276;
    public static int comment_no = 2131886277;
    public static int comment_yes = 2131886278;
    public static int coupons_input_hint = 2131886298;
    public static int coupons_sunshine_hint = 2131886299;
    public static int coupons_title = 2131886300;
    public static int course_buy_done = 2131886301;
    public static int course_card_calorie = 2131886302;
    public static int course_card_status_joined = 2131886303;
    public static int course_card_status_not_joined = 2131886304;
    public static int course_card_time = 2131886305;
    public static int course_detail_action_count = 2131886306;
    public static int course_detail_action_over = 2131886307;
    public static int course_detail_action_rest = 2131886308;
    public static int course_detail_action_time = 2131886309;
    public static int course_detail_button_buy = 2131886310;
    public static int course_detail_buy_confirm = 2131886311;
    public static int course_detail_description = 2131886312;
    public static int course_detail_download_alert = 2131886313;
    public static int course_detail_progress = 2131886314;
    public static int course_detail_related_courses = 2131886315;
    public static int course_detail_start_button = 2131886316;
    public static int course_free = 2131886317;
    public static int course_not_free = 2131886318;
    /**
     * The seven course_search_ fields run from 2131886319 to 2131886325 without a break. Only name
     * order decides their positions, so course_search_title comes last among them.
     */
    public static int course_search_body_part = 2131886319;
    public static int course_search_calorie = 2131886320;
    public static int course_search_category = 2131886321;
    public static int course_search_coin = 2131886322;
    public static int course_search_tag = 2131886323;
    public static int course_search_time = 2131886324;
    public static int course_search_title = 2131886325;
    public static int course_share_content = 2131886326;
    public static int course_share_title = 2131886327;
    public static int date_input_title = 2131886328;
    public static int day_unite = 2131886329;
    public static int default_course_name = 2131886330;
    public static int default_time_value = 2131886331;
    public static int default_value = 2131886332;
    public static int default_web_client_id = 2131886333;
    public static int delete_confirm = 2131886334;
    public static int dialog_buy_button = 2131886335;
    public static int dialog_cancel = 2131886336;
    public static int dialog_cancel_download = 2131886337;
    public static int dialog_ok = 2131886338;
    public static int download_error = 2131886339;
    public static int edit_facebook_friend_share = 2131886340;
    public static int edit_mail_maga = 2131886341;
    public static int edit_password_confirm = 2131886342;
    public static int edit_password_new = 2131886343;
    public static int edit_password_old = 2131886344;
    public static int edit_password_save = 2131886345;
    public static int edit_password_title = 2131886346;
    public static int edit_profile_aim = 2131886347;
    public static int edit_profile_birthday = 2131886348;
    public static int edit_profile_gender = 2131886349;
    public static int edit_profile_height = 2131886350;
    public static int edit_profile_image = 2131886351;
    public static int edit_profile_introduction = 2131886352;
    public static int edit_profile_level = 2131886353;
    public static int edit_profile_logout = 2131886354;
    public static int edit_profile_nick_name = 2131886355;
    public static int edit_profile_password = 2131886356;
    public static int enable_random_adaptation = 2131886357;
    public static int entry_program = 2131886358;
    public static int entry_running = 2131886359;
    /**
     * The error_ fields nearly form one run. Both 2131886360 and 2131886364 are unused: one falls
     * just before this field and the other between error_drm_unsupported_scheme at 2131886363 and
     * error_instantiating_decoder at 2131886365.
     */
    public static int error_drm_not_supported = 2131886361;
    public static int error_drm_unknown = 2131886362;
    public static int error_drm_unsupported_scheme = 2131886363;
    public static int error_instantiating_decoder = 2131886365;
    public static int error_no_decoder = 2131886366;
    public static int error_no_secure_decoder = 2131886367;
    public static int error_querying_decoders = 2131886368;
    public static int error_unsupported_audio = 2131886369;
    public static int error_unsupported_video = 2131886370;
    public static int exercise_log_title = 2131886371;
    public static int exo_controls_volume_off_description = 2131886372;
    public static int exo_controls_volume_up_description = 2131886373;
    public static int facebook_app_id = 2131886377;
    public static int facebook_log_bind = 2131886378;
    public static int facebook_log_bind_error = 2131886379;
    public static int facebook_log_bind_hint = 2131886380;
    public static int facebook_log_course = 2131886381;
    public static int facebook_log_date_format = 2131886382;
    public static int facebook_log_friend_button = 2131886383;
    public static int facebook_log_friend_hint = 2131886384;
    public static int facebook_log_need_login = 2131886385;
    public static int facebook_log_no_friend = 2131886386;
    public static int facebook_log_permission_allow = 2131886387;
    public static int facebook_log_permission_detail = 2131886388;
    public static int facebook_log_permission_hint = 2131886389;
    public static int facebook_log_running = 2131886390;
    public static int facebook_not_installed = 2131886391;
    public static int feedback_email = 2131886396;
    public static int feedback_email_caption = 2131886397;
    public static int feedback_email_title = 2131886398;
    public static int feel_calorie = 2131886399;
    public static int feel_error_toast = 2131886400;
    public static int feel_hint = 2131886401;
    public static int feel_level = 2131886402;
    public static int feel_level_max = 2131886403;
    public static int feel_minute = 2131886404;
    /**
     * The feel_select_ run places feel_select_done between feel_select_best and feel_select_good.
     * An offset walk over these values would pick it up; for example, feel_select_bad + 2 is
     * 2131886407, the value of feel_select_done.
     */
    public static int feel_select_bad = 2131886405;
    public static int feel_select_best = 2131886406;
    public static int feel_select_done = 2131886407;
    public static int feel_select_good = 2131886408;
    public static int feel_select_normal = 2131886409;
    public static int feel_select_worst = 2131886410;
    public static int feel_times = 2131886411;
    public static int feel_title_2 = 2131886412;
    public static int fire_tv_course_play = 2131886413;
    public static int fire_tv_qr_code_title = 2131886414;
    public static int firebase_database_url = 2131886415;
    public static int float_add_reminder = 2131886416;
    public static int float_add_weight = 2131886417;
    public static int forget_password_hint = 2131886418;
    /**
     * The seven bare weekday fields are scattered by name: friday 2131886419, monday 2131886666,
     * saturday 2131886877, sunday 2131886933, thursday 2131886951, tuesday 2131886955 and
     * wednesday 2131887028. Their values do not follow weekday order. Mapping a day index to one
     * of them needs an explicit list of the seven fields in the wanted order.
     */
    public static int friday = 2131886419;
    public static int future_weight_hint = 2131886420;
    public static int gallery_title = 2131886421;
    public static int gcm_defaultSenderId = 2131886422;
    /**
     * gender_female, gender_male and gender_other are 2131886423, 2131886424 and 2131886425, with
     * gender_select_title next at 2131886426. An offset past the third option therefore reaches
     * the title field rather than failing.
     */
    public static int gender_female = 2131886423;
    public static int gender_male = 2131886424;
    public static int gender_other = 2131886425;
    public static int gender_select_title = 2131886426;
    public static int get_coin_hint = 2131886427;
    public static int google_api_key = 2131886428;
    public static int google_app_id = 2131886429;
    public static int google_crash_reporting_api_key = 2131886430;
    public static int google_storage_bucket = 2131886431;
    public static int gps_listen_fail = 2131886432;
    public static int gps_no_permision = 2131886433;
    public static int gps_precision_low = 2131886434;
    public static int gps_precision_low2 = 2131886435;
    public static int gps_prompt = 2131886436;
    public static int guide_button_register = 2131886437;
    public static int guide_button_skip = 2131886438;
    public static int guide_detail = 2131886439;
    public static int guide_welcome = 2131886440;
    public static int hash_tag_title = 2131886441;
    public static int height_cm = 2131886442;
    public static int height_dialog_cm = 2131886443;
    public static int height_dialog_input = 2131886444;
    public static int height_title = 2131886445;
    public static int home_course_difficulty = 2131886447;
    public static int iab_service_error = 2131886448;
    public static int instagram_not_installed = 2131886450;
    public static int invite_code_hint = 2131886451;
    public static int invite_facebook = 2131886452;
    public static int invite_friend_title = 2131886453;
    public static int invite_line = 2131886454;
    public static int invite_line_not_found = 2131886455;
    public static int invite_login_hint = 2131886456;
    public static int invite_other = 2131886457;
    public static int invite_self_error = 2131886458;
    public static int invite_tab_invite = 2131886459;
    public static int invite_tab_invited = 2131886460;
    public static int invite_title = 2131886461;
    public static int invite_twitter = 2131886462;
    public static int kcal = 2131886464;
    public static int knowledge_buy_hint = 2131886465;
    public static int knowledge_tab_all = 2131886466;
    public static int knowledge_title = 2131886467;
    /**
     * level_1, level_2 and level_3 are consecutive, from 2131886506 to 2131886508. So level_1 + n
     * - 1 gives level_n for n from 1 to 3. For n = 4, the same sum lands on
     * level_item_program_detail at 2131886509 with no error. This value is also 39 above
     * knowledge_title at 2131886467.
     */
    public static int level_1 = 2131886506;
    public static int level_2 = 2131886507;
    public static int level_3 = 2131886508;
    public static int level_item_program_detail = 2131886509;
    public static int level_item_program_unit = 2131886510;
    public static int level_item_running_detail = 2131886511;
    public static int level_item_running_unit = 2131886512;
    public static int level_no_level = 2131886513;
    /**
     * level_program_data and level_program_data_no_space are adjacent, 2131886514 and 2131886515.
     * The running pair at 2131886519 and 2131886520 mirrors them, each five values higher than its
     * program counterpart.
     */
    public static int level_program_data = 2131886514;
    public static int level_program_data_no_space = 2131886515;
    public static int level_program_my_page = 2131886516;
    public static int level_program_title = 2131886517;
    public static int level_rank = 2131886518;
    public static int level_running_data = 2131886519;
    public static int level_running_data_no_space = 2131886520;
    public static int level_running_my_page = 2131886521;
    public static int level_running_title = 2131886522;
    public static int level_title = 2131886523;
    public static int like_title = 2131886524;
    public static int login_bonus_button = 2131886525;
    public static int login_bonus_coin_count = 2131886526;
    public static int mail_input_hint = 2131886543;
    public static int mail_maga = 2131886544;
    public static int mail_maga_hint = 2131886545;
    /**
     * The medal_ names sort as text, not as numbers, so medal_10 to medal_19 come between medal_1
     * and medal_2. medal_1 is 2131886569, medal_10 is 2131886570 and medal_2 is 2131886580. Adding
     * n to medal_0 yields medal_n only for n equal to 0 or 1. For example, medal_0 + 2 is
     * 2131886570, which is medal_10.
     */
    public static int medal_0 = 2131886568;
    public static int medal_1 = 2131886569;
    public static int medal_10 = 2131886570;
    public static int medal_11 = 2131886571;
    public static int medal_12 = 2131886572;
    public static int medal_13 = 2131886573;
    public static int medal_14 = 2131886574;
    public static int medal_15 = 2131886575;
    public static int medal_16 = 2131886576;
    public static int medal_17 = 2131886577;
    public static int medal_18 = 2131886578;
    public static int medal_19 = 2131886579;
    public static int medal_2 = 2131886580;
    public static int medal_20 = 2131886581;
    public static int medal_21 = 2131886582;
    public static int medal_22 = 2131886583;
    public static int medal_23 = 2131886584;
    public static int medal_3 = 2131886585;
    public static int medal_4 = 2131886586;
    public static int medal_5 = 2131886587;
    public static int medal_6 = 2131886588;
    public static int medal_7 = 2131886589;
    public static int medal_8 = 2131886590;
    public static int medal_9 = 2131886591;
    /**
     * The 24 numbered medal_ fields fill 2131886568 to 2131886591 with no gap, ending at medal_9.
     * The class stores no count of them anywhere; this field's value, 2131886592, is simply the
     * next entry in name order.
     */
    public static int medal_count = 2131886592;
    public static int medal_detail_title = 2131886593;
    public static int medal_dialog_title = 2131886594;
    public static int medal_my_page = 2131886595;
    public static int medal_title = 2131886596;
    public static int menstruation_add_date = 2131886597;
    public static int menstruation_add_title = 2131886598;
    public static int menstruation_button_set = 2131886599;
    public static int menstruation_cycle = 2131886600;
    public static int menstruation_date_end = 2131886601;
    public static int menstruation_date_format = 2131886602;
    public static int menstruation_date_start = 2131886603;
    public static int menstruation_edit = 2131886604;
    public static int menstruation_edit_error_detail_end = 2131886605;
    public static int menstruation_edit_error_detail_start = 2131886606;
    public static int menstruation_edit_error_title = 2131886607;
    public static int menstruation_edit_title = 2131886608;
    public static int menstruation_end = 2131886609;
    public static int menstruation_end_edit = 2131886610;
    public static int menstruation_entry = 2131886611;
    public static int menstruation_first_cycle = 2131886612;
    public static int menstruation_first_days = 2131886613;
    public static int menstruation_first_start = 2131886614;
    public static int menstruation_future_error = 2131886615;
    public static int menstruation_setting_error = 2131886616;
    public static int menstruation_start = 2131886617;
    public static int menstruation_start_edit = 2131886618;
    public static int menstruation_title = 2131886619;
    public static int menstruation_title_first = 2131886620;
    public static int moment_address_dialog = 2131886622;
    public static int moment_comment_add = 2131886623;
    public static int moment_comment_hint = 2131886624;
    public static int moment_comment_limit_hint = 2131886625;
    public static int moment_count = 2131886626;
    public static int moment_create_back_hint = 2131886627;
    public static int moment_delete_confirm = 2131886628;
    public static int moment_follow = 2131886629;
    public static int moment_follow_button = 2131886630;
    public static int moment_follow_cancel_hint = 2131886631;
    public static int moment_follow_count = 2131886632;
    public static int moment_follow_hint = 2131886633;
    public static int moment_follow_title = 2131886634;
    public static int moment_follow_user = 2131886635;
    public static int moment_follower_count = 2131886636;
    public static int moment_follower_title = 2131886637;
    public static int moment_following = 2131886638;
    public static int moment_input_hint = 2131886639;
    public static int moment_location_dialog = 2131886640;
    public static int moment_login_hint = 2131886641;
    public static int moment_my_page_follow = 2131886642;
    /**
     * moment_notification_0 to moment_notification_3 are consecutive, from 2131886643 to
     * 2131886646, with single digits only. Adding n from 0 to 3 to the first gives the matching
     * field. An offset of 4 reaches moment_notification_title at 2131886647.
     */
    public static int moment_notification_0 = 2131886643;
    public static int moment_notification_1 = 2131886644;
    public static int moment_notification_2 = 2131886645;
    public static int moment_notification_3 = 2131886646;
    public static int moment_notification_title = 2131886647;
    public static int moment_null_content = 2131886648;
    public static int moment_null_title = 2131886649;
    /**
     * moment_policy_1 to moment_policy_3 are consecutive, from 2131886650 to 2131886652.
     * moment_policy_title follows at 2131886653, so the numbered items and their title form one
     * block of four.
     */
    public static int moment_policy_1 = 2131886650;
    public static int moment_policy_2 = 2131886651;
    public static int moment_policy_3 = 2131886652;
    public static int moment_policy_title = 2131886653;
    public static int moment_program_hint = 2131886654;
    public static int moment_program_share = 2131886655;
    public static int moment_program_text = 2131886656;
    public static int moment_set_back_image = 2131886657;
    public static int moment_set_profile_image = 2131886658;
    public static int moment_tab_follow = 2131886659;
    public static int moment_tab_public = 2131886660;
    public static int moment_text_limit_hint = 2131886661;
    public static int moment_text_permission_private = 2131886662;
    public static int moment_text_permission_public = 2131886663;
    public static int moment_title = 2131886664;
    public static int moment_user_search = 2131886665;
    /**
     * monday, at 2131886666, is the last value before a gap of 62 unused integers. The field after
     * it is 2131886729, 63 higher.
     */
    public static int monday = 2131886666;
    public static int my_page_menu_notification = 2131886729;
    public static int my_page_menu_shopping = 2131886730;
    public static int name_dialog_input = 2131886731;
    public static int navigation_drawer_close = 2131886735;
    public static int navigation_drawer_open = 2131886736;
    public static int network_error = 2131886737;
    public static int next_button = 2131886738;
    public static int nick_name_hint = 2131886739;
    public static int not_specified = 2131886740;
    /**
     * notification_1 to notification_3 are consecutive, from 2131886741 to 2131886743. The next
     * field, password_input_hint, is 2131886756, so the run is followed by 12 unused values.
     */
    public static int notification_1 = 2131886741;
    public static int notification_2 = 2131886742;
    public static int notification_3 = 2131886743;
    public static int password_input_hint = 2131886756;
    public static int permission_hint = 2131886762;
    public static int permission_hint_notification = 2131886763;
    public static int photo_share_activity_title = 2131886764;
    public static int player_audio_bgm = 2131886765;
    public static int player_audio_count = 2131886766;
    public static int player_audio_explain = 2131886767;
    public static int player_quit_dialog = 2131886768;
    public static int player_rest_next = 2131886769;
    public static int player_rest_skip = 2131886770;
    public static int player_rest_skip_tv = 2131886771;
    public static int popup_list_title = 2131886772;
    public static int premium_button = 2131886773;
    public static int premium_button_start = 2131886774;
    public static int premium_button_start_2 = 2131886775;
    public static int premium_button_text = 2131886776;
    public static int premium_detail_text = 2131886777;
    public static int premium_detail_text_1 = 2131886778;
    public static int premium_detail_title = 2131886779;
    public static int premium_fire_tv_detail = 2131886780;
    public static int premium_fire_tv_error = 2131886781;
    public static int premium_fire_tv_tips = 2131886782;
    public static int premium_hint = 2131886783;
    public static int premium_hint_text = 2131886784;
    public static int premium_monthly_detail = 2131886785;
    public static int premium_monthly_dialog = 2131886786;
    public static int premium_monthly_text = 2131886787;
    public static int premium_monthly_title = 2131886788;
    public static int premium_price_text = 2131886789;
    public static int premium_start_detail = 2131886790;
    public static int premium_start_title = 2131886791;
    public static int premium_title = 2131886792;
    public static int premium_try_text = 2131886793;
    public static int premium_yearly_detail = 2131886794;
    public static int premium_yearly_title = 2131886795;
    public static int profile_title = 2131886796;
    public static int progress_loading = 2131886797;
    public static int project_id = 2131886798;
    public static int read_more = 2131886799;
    public static int received_login_bonus = 2131886800;
    public static int record_calorie = 2131886801;
    public static int record_time = 2131886802;
    public static int record_title = 2131886803;
    public static int record_weight = 2131886804;
    public static int register_cancel_hint = 2131886805;
    public static int register_mail_done = 2131886806;
    public static int register_mail_done_recommend = 2131886807;
    public static int register_mail_done_skip_profile = 2131886808;
    public static int register_profile_done = 2131886809;
    public static int register_profile_done_button = 2131886810;
    public static int register_profile_done_recommend = 2131886811;
    public static int reminder_active = 2131886812;
    public static int reminder_add = 2131886813;
    public static int reminder_all_day = 2131886814;
    public static int reminder_calendar = 2131886815;
    public static int reminder_confirm = 2131886816;
    public static int reminder_create_schedule = 2131886817;
    public static int reminder_delete = 2131886818;
    public static int reminder_delete_event = 2131886819;
    public static int reminder_edit_schedule = 2131886820;
    public static int reminder_end_dates_tart_date_error = 2131886821;
    public static int reminder_end_day = 2131886822;
    public static int reminder_expected_workout = 2131886823;
    /**
     * Each short reminder weekday name is a prefix of its long form, so the two always sit side by
     * side. The short value plus one is the long value: reminder_fri 2131886824 and
     * reminder_friday 2131886825, and likewise reminder_mon 2131886829 and reminder_monday
     * 2131886830. All seven pairs keep this rule, but the pairs themselves follow name order, not
     * weekday order.
     */
    public static int reminder_fri = 2131886824;
    public static int reminder_friday = 2131886825;
    public static int reminder_holiday = 2131886826;
    public static int reminder_list = 2131886827;
    public static int reminder_minutes_ago = 2131886828;
    public static int reminder_mon = 2131886829;
    public static int reminder_monday = 2131886830;
    public static int reminder_next = 2131886831;
    public static int reminder_notice = 2131886832;
    public static int reminder_open_app = 2131886833;
    public static int reminder_record_too_many = 2131886834;
    public static int reminder_reminder = 2131886835;
    public static int reminder_reminder_local_notification_msg = 2131886836;
    public static int reminder_sat = 2131886837;
    public static int reminder_saturday = 2131886838;
    public static int reminder_scheduled_time = 2131886839;
    public static int reminder_select_day_of_week = 2131886840;
    public static int reminder_select_end_day = 2131886841;
    public static int reminder_select_start_day = 2131886842;
    public static int reminder_select_timezone = 2131886843;
    public static int reminder_select_workout = 2131886844;
    public static int reminder_select_workout_desc = 2131886845;
    public static int reminder_selected_program = 2131886846;
    public static int reminder_setting_firstday_of_week = 2131886847;
    public static int reminder_start_day = 2131886848;
    public static int reminder_sun = 2131886849;
    public static int reminder_sunday = 2131886850;
    public static int reminder_thu = 2131886851;
    public static int reminder_thursday = 2131886852;
    public static int reminder_timezone = 2131886853;
    public static int reminder_today_schedule = 2131886854;
    public static int reminder_tue = 2131886855;
    public static int reminder_tuesday = 2131886856;
    public static int reminder_wed = 2131886857;
    public static int reminder_wednesday = 2131886858;
    public static int reminder_week = 2131886859;
    public static int reminder_workday = 2131886860;
    public static int reset_password_over = 2131886861;
    public static int run_result_title = 2131886862;
    /**
     * The lowercase running_ fields sort after every name starting with r and an earlier letter.
     * running_button_start and running_button_warm_up are 2131886863 and 2131886864, far from the
     * capitalised Running_ block near the start of the table.
     */
    public static int running_button_start = 2131886863;
    public static int running_button_warm_up = 2131886864;
    public static int running_goal_setting = 2131886865;
    public static int running_permission_hint = 2131886866;
    public static int running_rank_up = 2131886867;
    public static int running_unlock = 2131886868;
    public static int sample_list_load_error = 2131886876;
    public static int saturday = 2131886877;
    public static int save_photo_success = 2131886878;
    public static int segment_control_text = 2131886883;
    public static int segment_control_text_weight = 2131886884;
    /**
     * The serial_ fields run from 2131886885 to 2131886897 with no gap. Thirteen names fill
     * thirteen consecutive values, in suffix order.
     */
    public static int serial_auth = 2131886885;
    public static int serial_auth_done = 2131886886;
    public static int serial_auth_error = 2131886887;
    public static int serial_buy_alert_login = 2131886888;
    public static int serial_buy_alert_not_login = 2131886889;
    public static int serial_expire_error = 2131886890;
    public static int serial_input_hint = 2131886891;
    public static int serial_input_hyphen = 2131886892;
    public static int serial_invalid = 2131886893;
    public static int serial_limit_error = 2131886894;
    public static int serial_not_exist = 2131886895;
    public static int serial_phone_state_hint = 2131886896;
    public static int serial_security_version_error = 2131886897;
    public static int setting_about_fysta = 2131886898;
    public static int setting_clear_cache = 2131886899;
    public static int setting_clear_cache_dialog = 2131886900;
    public static int setting_coin = 2131886901;
    public static int setting_edit_profile = 2131886902;
    public static int setting_faq = 2131886903;
    public static int setting_feedback = 2131886904;
    public static int setting_follow_facebook = 2131886905;
    public static int setting_follow_instagram = 2131886906;
    public static int setting_follow_twitter = 2131886907;
    public static int setting_login_register = 2131886908;
    public static int setting_review = 2131886909;
    public static int setting_serial = 2131886910;
    public static int setting_title = 2131886911;
    public static int setting_week_start = 2131886912;
    public static int setting_yunmai = 2131886913;
    public static int share_fb_fail = 2131886914;
    public static int share_fb_success = 2131886915;
    public static int share_hint = 2131886916;
    public static int share_to = 2131886917;
    public static int share_tw_fail = 2131886918;
    public static int share_tw_success = 2131886919;
    public static int slow_motion_index = 2131886922;
    public static int step_aim_entry = 2131886924;
    public static int step_count_button_allow = 2131886925;
    public static int step_count_button_cancel = 2131886926;
    public static int step_count_detail = 2131886927;
    public static int step_count_error = 2131886928;
    public static int step_count_title = 2131886929;
    public static int step_graph_aim = 2131886930;
    public static int step_title = 2131886931;
    public static int storage_permission_denied = 2131886932;
    public static int sunday = 2131886933;
    public static int switch_off = 2131886934;
    public static int switch_on = 2131886935;
    public static int tab_category = 2131886936;
    public static int tab_home = 2131886937;
    public static int tab_my_page = 2131886938;
    public static int tab_topics = 2131886939;
    public static int tab_workout = 2131886940;
    public static int text_day = 2131886941;
    public static int text_forget_password = 2131886942;
    /**
     * text_hint_1 to text_hint_3 are consecutive, from 2131886943 to 2131886945. With single-digit
     * suffixes, text order and numeric order agree, so text_hint_1 + n - 1 gives text_hint_n for n
     * from 1 to 3.
     */
    public static int text_hint_1 = 2131886943;
    public static int text_hint_2 = 2131886944;
    public static int text_hint_3 = 2131886945;
    public static int text_month = 2131886946;
    public static int text_year = 2131886947;
    public static int third_party_login_title = 2131886948;
    public static int this_month = 2131886949;
    public static int this_week = 2131886950;
    public static int thursday = 2131886951;
    public static int title_activity_my_list = 2131886952;
    public static int toast_mute = 2131886953;
    public static int today = 2131886954;
    public static int tuesday = 2131886955;
    /**
     * tutorial_hint_ has the same text ordering as medal_. tutorial_hint_10 to tutorial_hint_17
     * (2131886958 to 2131886965) sit between tutorial_hint_1 at 2131886957 and tutorial_hint_2 at
     * 2131886966. The 18 fields still fill 2131886956 to 2131886973 with no gap, but
     * tutorial_hint_0 + n equals tutorial_hint_n only for n equal to 0 or 1.
     */
    public static int tutorial_hint_0 = 2131886956;
    public static int tutorial_hint_1 = 2131886957;
    public static int tutorial_hint_10 = 2131886958;
    public static int tutorial_hint_11 = 2131886959;
    public static int tutorial_hint_12 = 2131886960;
    public static int tutorial_hint_13 = 2131886961;
    public static int tutorial_hint_14 = 2131886962;
    public static int tutorial_hint_15 = 2131886963;
    public static int tutorial_hint_16 = 2131886964;
    public static int tutorial_hint_17 = 2131886965;
    public static int tutorial_hint_2 = 2131886966;
    public static int tutorial_hint_3 = 2131886967;
    public static int tutorial_hint_4 = 2131886968;
    public static int tutorial_hint_5 = 2131886969;
    public static int tutorial_hint_6 = 2131886970;
    public static int tutorial_hint_7 = 2131886971;
    public static int tutorial_hint_8 = 2131886972;
    public static int tutorial_hint_9 = 2131886973;
    public static int tv_back = 2131886974;
    public static int tv_card_content = 2131886975;
    /**
     * tv_premium_1 to tv_premium_9 use single digits, so their text and numeric order agree.
     * tv_premium_1 + n - 1 gives tv_premium_n for n from 1 to 9, covering 2131886976 to
     * 2131886984. The next value, 2131886985, belongs to tv_premium_button_try.
     */
    public static int tv_premium_1 = 2131886976;
    public static int tv_premium_2 = 2131886977;
    public static int tv_premium_3 = 2131886978;
    public static int tv_premium_4 = 2131886979;
    public static int tv_premium_5 = 2131886980;
    public static int tv_premium_6 = 2131886981;
    public static int tv_premium_7 = 2131886982;
    public static int tv_premium_8 = 2131886983;
    public static int tv_premium_9 = 2131886984;
    public static int tv_premium_button_try = 2131886985;
    public static int tv_premium_button_try_event = 2131886986;
    public static int tv_premium_course_back_alert = 2131886987;
    /**
     * The two tv_premium_event_ fields are adjacent, 2131886988 and 2131886989. Their numeric
     * parts sort the same way as text because each is a single digit.
     */
    public static int tv_premium_event_2_week = 2131886988;
    public static int tv_premium_event_3_week = 2131886989;
    public static int tv_search_no_result = 2131886990;
    public static int tv_search_title = 2131886991;
    public static int tv_try = 2131886992;
    /**
     * This value, 2131887011, sits 19 above tv_try at 2131886992. That leaves 18 unused integers,
     * the last gap of that size before the end of the table.
     */
    public static int twitter_not_installed = 2131887011;
    public static int twitter_share_content = 2131887012;
    public static int unexpected_intent_action = 2131887013;
    public static int unite = 2131887014;
    public static int use_without_login = 2131887015;
    public static int user_data_pager_activity = 2131887016;
    public static int user_data_pager_calorie = 2131887017;
    /**
     * user_data_pager_last_month and user_data_pager_this_month are adjacent, 2131887018 and
     * 2131887019. They sort by the words last and this, so nothing about their order reflects
     * which month comes first in time.
     */
    public static int user_data_pager_last_month = 2131887018;
    public static int user_data_pager_this_month = 2131887019;
    public static int user_data_pager_time = 2131887020;
    public static int user_entry_hint = 2131887021;
    public static int user_entry_present = 2131887022;
    public static int user_id_title = 2131887023;
    public static int user_login = 2131887024;
    public static int user_register = 2131887025;
    public static int verify_code_hint = 2131887026;
    /**
     * wednesday, 2131887028, skips 2131887027 after verify_code_hint at 2131887026. It is the last
     * gap in the table; every later field is one above the field before it.
     */
    public static int wednesday = 2131887028;
    public static int week_ranking_title = 2131887029;
    public static int weight_chart = 2131887030;
    public static int weight_chart_button = 2131887031;
    public static int weight_chart_hint = 2131887032;
    public static int weight_chart_kg = 2131887033;
    public static int weight_dialog_input = 2131887034;
    public static int weight_dialog_kg = 2131887035;
    public static int weight_dialog_save = 2131887036;
    public static int weight_input_title = 2131887037;
    public static int weight_title = 2131887038;
    /**
     * The single work_out_ prefix sorts before every workout_ name because the underscore is lower
     * in ASCII than the letter o. These three fields, 2131887039 to 2131887041, therefore come
     * first among the work names.
     */
    public static int work_out_delete_course_snack_bar = 2131887039;
    public static int work_out_not_joined_text_bold = 2131887040;
    public static int work_out_not_joined_text_title = 2131887041;
    public static int workout_aim_hint = 2131887042;
    public static int workout_aim_right_hint = 2131887043;
    public static int workout_banner_title = 2131887044;
    public static int workout_calorie_title = 2131887045;
    public static int workout_event_title = 2131887046;
    public static int workout_go_home = 2131887047;
    public static int workout_header_add_course = 2131887048;
    public static int workout_header_joined_courses = 2131887049;
    public static int workout_header_recommend = 2131887050;
    public static int workout_home_title = 2131887051;
    public static int workout_like_new = 2131887052;
    public static int workout_null_step = 2131887053;
    /**
     * workout_plan is followed directly by its longer workout_plan_ names, from 2131887054 through
     * 2131887067. That holds because a prefix always sorts before the names that extend it.
     */
    public static int workout_plan = 2131887054;
    public static int workout_plan_add_reminder = 2131887055;
    public static int workout_plan_alert = 2131887056;
    public static int workout_plan_date_format = 2131887057;
    public static int workout_plan_format_day = 2131887058;
    public static int workout_plan_join_alert_detail = 2131887059;
    public static int workout_plan_join_alert_title = 2131887060;
    public static int workout_plan_rest_day = 2131887061;
    public static int workout_plan_tag_average = 2131887062;
    public static int workout_plan_tag_count = 2131887063;
    public static int workout_plan_tag_days = 2131887064;
    public static int workout_plan_tag_rest = 2131887065;
    public static int workout_plan_tag_rest_days = 2131887066;
    public static int workout_plan_time_hm_format = 2131887067;
    public static int workout_rank_up = 2131887068;
    public static int workout_recommend_title = 2131887069;
    public static int workout_see_all = 2131887070;
    public static int workout_today_step = 2131887071;
    public static int workout_today_step_unit = 2131887072;
    public static int workout_today_time = 2131887073;
    public static int workout_today_time_unit = 2131887074;
    public static int workout_total_time = 2131887075;
    public static int workout_total_time_unit = 2131887076;
    public static int year_unite = 2131887077;
    /**
     * The last field holds the highest value, 2131887078, which is 998 above the lowest at
     * 2131886080. The 707 fields thus use 707 of the 999 integers in that span and leave 292
     * unused. All values are positive and stay below the int maximum of 2147483647.
     */
    public static int yunmai_title = 2131887078;
}
