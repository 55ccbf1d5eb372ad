/*
 * Wraps each server endpoint in one method. Each method puts getCommonParams plus its own fields
 * through postForm, postFormWithBody or uploadFile, and toResult maps the reply's status and msg.
 * On code 1 the method parses the payload with ResponseParser, writes caches through session and
 * database, and announces changed table names with DatabaseManager.notifyChange2; on any other
 * code it stores nothing. The sync methods come in pairs: a download saves the fetched rows and
 * then stores a cursor (newest id or server time) for the next call, and an upload sends a JSON
 * array under records and marks the rows synced. One instance is shared through getInstance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.android.billingclient.api.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;

/**
 * The app's server calls (app.serverApi). Each one posts its arguments with the common
 * parameters to one of the paths below, turns the reply into an ApiResult (code = the reply's
 * status, 1 for success; message = its msg; data = the parsed payload) and stores what the
 * screens read back from the preferences and the database.
 */
public class MomentApi extends ServerApiBase {

    // Paths, relative to ServerApiBase.baseUrl.
    public static final String PATH_MEDIA = "media/";
    /**
     * Each of the paths below is used by exactly one method, except that the course detail and
     * purchase check share loadCourseDetail.
     */
    public static final String PATH_APP_CONFIGS = "app/configs";
    public static final String PATH_DEVICE_ID = "app/device_id";
    public static final String PATH_EVENT = "app/event";
    public static final String PATH_CODE = "app/code";
    public static final String PATH_INVITE_STATUS = "app/invite_status";
    public static final String PATH_POPUP = "app/popup";
    public static final String PATH_POPUP_LIST = "app/popups";
    public static final String PATH_BANNERS = "app/banners";
    public static final String PATH_FIRE_TV_STATUS = "app/fire_tv_status";
    public static final String PATH_LOGIN = "user/login";
    public static final String PATH_REGISTER = "user/register";
    public static final String PATH_CHECK_MAIL = "user/check_mail";
    public static final String PATH_VERIFY_CODE = "user/verify_code";
    public static final String PATH_RESET_PASSWORD = "user/reset_password";
    public static final String PATH_CHANGE_PASSWORD = "user/change_password";
    public static final String PATH_SNS_LOGIN = "user/sns_login";
    public static final String PATH_SNS_IMAGE = "user/sns_image";
    public static final String PATH_SNS_BIND = "user/sns_bind";
    public static final String PATH_SNS_BINDING = "user/sns_binding";
    public static final String PATH_PROFILE = "user/profile";
    public static final String PATH_EDIT_PROFILE = "user/edit_profile";
    public static final String PATH_AVATAR = "user/avatar";
    public static final String PATH_BACK_IMAGE = "user/back_image";
    public static final String PATH_USER_INFO = "user/info";
    public static final String PATH_LIKED_TOPICS = "user/liked_topics";
    public static final String PATH_PURCHASED_COURSES = "user/purchased_courses";
    /**
     * Each data kind has a download path and an upload path. Each download sends the cursor that
     * its matching session setter stored after the previous successful download.
     */
    public static final String PATH_SYNC_EXERCISE_DOWN = "sync/exercise/download";
    public static final String PATH_SYNC_EXERCISE_UP = "sync/exercise/upload";
    public static final String PATH_SYNC_RUN_DOWN = "sync/run/download";
    public static final String PATH_SYNC_RUN_UP = "sync/run/upload";
    public static final String PATH_SYNC_REMINDER_DOWN = "sync/reminder/download";
    public static final String PATH_SYNC_REMINDER_UP = "sync/reminder/upload";
    public static final String PATH_SYNC_WEIGHT_DOWN = "sync/weight/download";
    public static final String PATH_SYNC_WEIGHT_UP = "sync/weight/upload";
    public static final String PATH_SYNC_JOINED_DOWN = "sync/joined_course/download";
    public static final String PATH_SYNC_JOINED_UP = "sync/joined_course/upload";
    public static final String PATH_CATEGORIES = "course/categories";
    public static final String PATH_COURSE_DETAIL = "course/detail";
    public static final String PATH_CATEGORY_COURSES = "course/category_courses";
    public static final String PATH_RANKING = "course/ranking";
    public static final String PATH_LIKE_COURSES = "course/like_courses";
    public static final String PATH_PLANS = "course/plans";
    public static final String PATH_PLAN = "course/plan";
    public static final String PATH_BODY_PARTS = "course/body_parts";
    public static final String PATH_BODY_PART_ACTIONS = "course/body_part_actions";
    public static final String PATH_CONTENTS = "media/contents";
    public static final String PATH_KNOWLEDGE_CATEGORIES = "knowledge/categories";
    public static final String PATH_KNOWLEDGE_LIST = "knowledge/list";
    public static final String PATH_KNOWLEDGE_DETAIL = "knowledge/detail";
    public static final String PATH_KNOWLEDGE_PURCHASED = "knowledge/purchased";
    public static final String PATH_COIN_BALANCE = "coin/balance";
    public static final String PATH_COIN_HISTORIES = "coin/histories";
    public static final String PATH_COIN_SUMMARY = "coin/summary";
    public static final String PATH_COIN_PURCHASE = "coin/purchase";
    public static final String PATH_COURSE_PURCHASE = "course/purchase";
    public static final String PATH_COURSE_CHECK = "course/check_purchase";
    public static final String PATH_PREMIUM_VERIFY = "premium/verify";
    public static final String PATH_COUPON = "coupon/redeem";
    public static final String PATH_ACTIVATE_LOG = "serial/activate_log";
    public static final String PATH_TOPICS = "sns/topics";
    public static final String PATH_TIMELINE = "sns/timeline";
    public static final String PATH_HASH_TAG_TOPICS = "sns/hash_tag_topics";
    public static final String PATH_COMPLETED_USERS = "sns/completed_users";
    public static final String PATH_TOPIC = "sns/topic";
    public static final String PATH_COMMENTS = "sns/comments";
    public static final String PATH_ADD_COMMENT = "sns/add_comment";
    public static final String PATH_LIKE = "sns/like";
    public static final String PATH_DELETE_TOPIC = "sns/delete_topic";
    public static final String PATH_FOLLOW = "sns/follow";
    public static final String PATH_POST_TOPIC = "sns/post_topic";
    public static final String PATH_UPLOAD_IMAGE = "sns/upload_image";
    public static final String PATH_NOTICES = "sns/notices";
    public static final String PATH_FOLLOWERS = "sns/followers";
    public static final String PATH_FOLLOWINGS = "sns/followings";
    public static final String PATH_SEARCH_USERS = "sns/search_users";
    public static final String PATH_RECOMMENDED_USERS = "sns/recommended_users";
    public static final String PATH_FRIEND_LOGS = "sns/friend_logs";
    public static final String PATH_EVENT_RECORDS = "log/events";
    public static final String PATH_SPENT_TIMES = "log/spent_times";
    public static final String PATH_HASH_TAGS = "sns/hash_tags";

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static MomentApi instance;

    /**
     * synchronized so two threads calling at once cannot build two instances. The Context passed
     * on the first call builds the instance, and contexts passed later are ignored.
     */
    public static synchronized MomentApi getInstance(Context context) {
        if (instance == null) {
            instance = new MomentApi(context);
        }
        return instance;
    }

    private MomentApi(Context context) {
        super(context);
    }

    /**
     * Fills only code and message; data stays as ApiResult was constructed until the caller sets
     * it. A null msg becomes "", so screens can show message without a null check.
     */
    private ApiResult toResult(JsonObjectWrapper json) {
        ApiResult result = new ApiResult();
        result.code = getStatus(json);
        String message = getMessage(json);
        result.message = message == null ? "" : message;
        return result;
    }

    /**
     * reply is an out-parameter: the method returns the ApiResult and leaves the raw reply in
     * reply[0], so the caller can check code before parsing the payload. Callers that need no
     * payload pass a fresh one-element array.
     */
    private ApiResult post(String path, HashMap params, JsonObjectWrapper[] reply) {
        reply[0] = postForm(path, params);
        return toResult(reply[0]);
    }

    /**
     * The list comes first and has_next second; getKnowledgeList builds its own Pair in the other
     * order.
     */
    private static Pair<ArrayList, Boolean> page(ArrayList list, JsonObjectWrapper json) {
        return new Pair<>(list, json.getBoolean("has_next"));
    }

    /**
     * A missing key gives "" rather than null, so the value can go straight into preferences or a
     * parser.
     */
    private static String text(JsonObjectWrapper json, String key) {
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    // ----- config, device, events

    /**
     * flags pick the parts of the remote configuration: 1 coin products, 2 subscription ids,
     * 4 level tables, 8 medal coins, 16 shopping url, 32 coupon text, 64 music list, 128 media
     * tags, 256 level images, 512 premium price texts, 1024 invite texts, 4096 banner id, 8192
     * login bonus. Each part present in the reply is stored in the preferences, as is the coin
     * user id (coin_user_id: users up to it see the drawer's coin item).
     */
    public ApiResult getAppConfigs(int flags) {
        // The flags are sent as a decimal string; for example 1 | 64 = 65 asks for coin products
        // and the music list.
        HashMap params = getCommonParams();
        params.put("flags", String.valueOf(flags));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_APP_CONFIGS, params, reply);
        if (result.code == 1) {
            JsonObjectWrapper json = reply[0];
            AppConfig config = new AppConfig();
            config.serverTime = json.getLong("server_time");
            // Each block below runs only when its key is in the reply. A part not asked for, or
            // not returned, keeps the value stored earlier rather than being cleared.
            if (json.getArray("android_iap_coin_product_ids") != null) {
                config.products = ResponseParser.parseIapCoinProducts(json);
            }
            // monthly_sku decides whether yearly_sku is read at all. yearly_sku goes through text,
            // so a reply with a monthly id and no yearly id stores "" for the yearly one.
            if (json.getString("monthly_sku") != null) {
                config.monthlySku = json.getString("monthly_sku");
                config.yearlySku = text(json, "yearly_sku");
            }
            // The raw level table goes into the preferences and the parsed table into the config.
            // The boolean second argument of parseLevelList is true for the workout table and
            // false for the running one.
            if (json.getString("fitness_levels") != null) {
                session.setFitnessLevels(json.getString("fitness_levels"));
                config.programLevels = ResponseParser.parseLevelList(json.getString("fitness_levels"), true);
            }
            if (json.getString("running_levels") != null) {
                session.setRunningLevels(json.getString("running_levels"));
                config.runningLevels = ResponseParser.parseLevelList(json.getString("running_levels"), false);
            }
            if (json.getString("medal_coin") != null) {
                session.setMedalCoin(json.getString("medal_coin"));
            }
            if (json.getString("shopping_url") != null) {
                session.setShoppingUrl(json.getString("shopping_url"));
            }
            if (json.getString("coupon_description") != null) {
                session.setCouponDescription(json.getString("coupon_description"));
            }
            if (json.getString("bgm_list") != null) {
                session.setBgmList(json.getString("bgm_list"));
            }
            if (json.getString("media_tags") != null) {
                session.setMediaTags(json.getString("media_tags"));
            }
            // The two images travel together: the r0 image is read only when w0_image is present,
            // and then as "" if it is missing.
            if (json.getString("w0_image") != null) {
                session.setW0Image(json.getString("w0_image"));
                session.setR0Image(text(json, "r0_image"));
            }
            if (json.getString("premium_monthly") != null) {
                session.setPremiumMonthly(json.getString("premium_monthly"));
                session.setPremiumYearly(text(json, "premium_yearly"));
            }
            // The invite share text and switch are read only when invite_desc is present, so a
            // reply without it leaves all three stored values unchanged.
            if (json.getString("invite_desc") != null) {
                session.setInviteDesc(json.getString("invite_desc"));
                session.setInviteShare(text(json, "invite_share"));
                session.setInviteSwitch(json.getBoolean("invite_switch"));
            }
            if (json.getString("banner_latest_id") != null) {
                session.setBannerLatestId(json.getLong("banner_latest_id"));
            }
            if (json.getString("login_bonus_coin") != null) {
                session.setLoginBonusCoin(json.getInt("login_bonus_coin"));
            }
            // Tested with getString and read with getLong, the same way as the banner id above.
            if (json.getString("coin_user_id") != null) {
                session.setCoinUserId(json.getLong("coin_user_id"));
            }
            // Set on every successful reply, so a config may carry only serverTime when no part
            // came back.
            result.data = config;
        }
        return result;
    }

    /** Registers this device (by the common uuid) and stores the device id it is given. */
    public ApiResult getDeviceId() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_DEVICE_ID, getCommonParams(), reply);
        if (result.code == 1) {
            // The id is kept in the preferences and also returned as data.
            session.setDeviceId(reply[0].getLong("device_id"));
            result.data = reply[0].getLong("device_id");
        }
        return result;
    }

    public ApiResult logEvent(String action) {
        // A shortcut to postEvent with page "app" and key "action".
        return postEvent("app", "action", action);
    }

    public ApiResult postEvent(String page, String key, Object value) {
        HashMap params = getCommonParams();
        params.put("page", page);
        params.put("event_key", key);
        // String.valueOf turns any value into text; a null value is sent as "null".
        params.put("value", String.valueOf(value));
        return post(PATH_EVENT, params, new JsonObjectWrapper[1]);
    }

    /** The content the server keeps for a code, or null when it has none. */
    public String fetchCode(String code) {
        HashMap params = getCommonParams();
        params.put("code", code);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_CODE, params, reply);
        // Returns null on any failure code; the ApiResult itself is not passed back to the caller.
        return result.code == 1 ? reply[0].getString("content") : null;
    }

    public ApiResult fetchInviteStatus(long inviteFirstId) {
        HashMap params = getCommonParams();
        params.put("invite_first_id", String.valueOf(inviteFirstId));
        return post(PATH_INVITE_STATUS, params, new JsonObjectWrapper[1]);
    }

    public ApiResult getHomePopup() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_POPUP, getCommonParams(), reply);
        if (result.code == 1) {
            JsonObjectWrapper popup = reply[0].getObject("popup");
            // A reply without a popup object is given an empty wrapper, so parseHomePopup never
            // receives null.
            result.data = ResponseParser.parseHomePopup(popup == null ? new JsonObjectWrapper() : popup);
        }
        return result;
    }

    public ApiResult getPopupList() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_POPUP_LIST, getCommonParams(), reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseSearchResults(reply[0]);
        }
        return result;
    }

    /**
     * banner picks the banner list (true) or the course banners (false). The whole reply is
     * cached as hash new_banner_list and its "event" list as hash event.
     */
    public ApiResult fetchBanners(boolean banner) {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_BANNERS, getCommonParams(), reply);
        if (result.code == 1) {
            // The whole reply is cached before parsing. The event list is cached only when
            // present, so an earlier event cache survives a reply that has none.
            database.saveHash("new_banner_list", reply[0].toString());
            if (reply[0].getString("event") != null) {
                database.saveHash("event", reply[0].getString("event"));
            }
            result.data = ResponseParser.parseBannerList(reply[0], banner);
        }
        return result;
    }

    /** TV: whether the first-start promotion is shown to this identity ("userId|deviceCode"). */
    public ApiResult fetchStatus(String identity, boolean firstStart) {
        HashMap params = getCommonParams();
        params.put("identity", identity);
        params.put("first_start", firstStart ? "1" : "0");
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_FIRE_TV_STATUS, params, reply);
        if (result.code == 1) {
            // data is the promo boolean from the reply.
            result.data = reply[0].getBoolean("promo");
        }
        return result;
    }

    /**
     * Builds the JSON array text by hand. Each record gives user, device, event time and app
     * version, plus spent_time when spentTime is set or scene and action otherwise.
     */
    private ApiResult uploadRecords(String path, ArrayList<EventRecord> records, boolean spentTime) {
        StringBuilder sb = new StringBuilder("[");
        for (EventRecord r : records) {
            JsonObjectWrapper jo = new JsonObjectWrapper()
                    .put("user_id", r.userId).put("device_id", r.deviceId)
                    .put("event_time", r.eventTime).put("app_version", r.appVersion);
            if (spentTime) {
                jo.put("spent_time", r.spentTime);
            } else {
                jo.put("scene", r.scene).put("action", r.action);
            }
            // sb holds only "[" before the first record, so length 1 means no comma is needed. Two
            // records give "[{...},{...}]", and an empty list sends "[]".
            sb.append(sb.length() == 1 ? "" : ",").append(jo);
        }
        HashMap params = getCommonParams();
        params.put("records", sb.append("]").toString());
        return post(path, params, new JsonObjectWrapper[1]);
    }

    /** The queued analytics events (scene, action). */
    public ApiResult uploadEventRecords(ArrayList<EventRecord> records) {
        return uploadRecords(PATH_EVENT_RECORDS, records, false);
    }

    /** The queued session lengths (spent_time in seconds). */
    public ApiResult uploadSpentTimeRecords(ArrayList<EventRecord> records) {
        return uploadRecords(PATH_SPENT_TIMES, records, true);
    }

    // ----- account

    public ApiResult login(String email, String password, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("email", email);
        params.put("password", password);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_LOGIN, params, reply);
        if (result.code == 1) {
            // parseUserProfile fills the caller's profile from the reply text. The notify then
            // tells observers of dummy_get_user_data that the user data has changed.
            parseUserProfile(reply[0].toString(), profile);
            DatabaseManager.notifyChange2("dummy_get_user_data");
        }
        return result;
    }

    public ApiResult registerMail(String email, String password, String code, boolean mailMaga, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("email", email);
        params.put("password", password);
        params.put("verify_code", code);
        // Booleans go to the server as "1" or "0", as in every call of this class.
        params.put("mail_maga", mailMaga ? "1" : "0");
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_REGISTER, params, reply);
        if (result.code == 1) {
            parseUserProfile(reply[0].toString(), profile);
        }
        return result;
    }

    public ApiResult checkMail(String email) {
        HashMap params = getCommonParams();
        params.put("email", email);
        return post(PATH_CHECK_MAIL, params, new JsonObjectWrapper[1]);
    }

    public ApiResult sendVerifyCode(String email) {
        HashMap params = getCommonParams();
        params.put("email", email);
        return post(PATH_VERIFY_CODE, params, new JsonObjectWrapper[1]);
    }

    public ApiResult resetPassword(String email) {
        HashMap params = getCommonParams();
        params.put("email", email);
        return post(PATH_RESET_PASSWORD, params, new JsonObjectWrapper[1]);
    }

    /** On success the new request password (token) is kept in the profile and the preferences. */
    public ApiResult changePassword(String oldPassword, String newPassword, String confirmPassword, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("confirm_password", confirmPassword);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_CHANGE_PASSWORD, params, reply);
        // The new token is kept only when the reply carries one, so a success without it leaves
        // the old value in both the profile and the preferences.
        if (result.code == 1 && reply[0].getString("request_password") != null) {
            profile.requestPassword = reply[0].getString("request_password");
            session.setRequestPassword(profile.requestPassword);
        }
        return result;
    }

    public ApiResult authenticateSns(int type, String userId, String token, UserProfile profile) {
        // Passing a null secret leaves access_secret out of the request entirely.
        return authenticateSns(type, userId, token, null, profile);
    }

    /**
     * Log in (or sign up) with an SNS account: type 1 Facebook, 2 Twitter (with the token
     * secret), 5 Instagram. data is 1 for a newly made account, otherwise 0.
     */
    public ApiResult authenticateSns(int type, String userId, String token, String secret, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("access_type", String.valueOf(type));
        params.put("access_user_id", userId);
        params.put("access_token", token);
        if (secret != null) {
            params.put("access_secret", secret);
        }
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SNS_LOGIN, params, reply);
        if (result.code == 1) {
            parseUserProfile(reply[0].toString(), profile);
            // Set after parseUserProfile, so the type used for this login is what ends up in the
            // profile and the preferences.
            profile.loginType = type;
            session.setLoginType(type);
            DatabaseManager.notifyChange2("dummy_get_user_data");
            // data is the reply's registered value.
            result.data = reply[0].getInt("registered");
        }
        return result;
    }

    /** The picture the server knows for an SNS token, or "" when none. */
    public String getProfileImageUrl(String token) {
        HashMap params = getCommonParams();
        params.put("access_token", token);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SNS_IMAGE, params, reply);
        // Returns "" on any failure code.
        return result.code == 1 ? text(reply[0], "image_url") : "";
    }

    public ApiResult bindThirdParty(String accessToken, String userId, int type) {
        HashMap params = getCommonParams();
        params.put("access_type", String.valueOf(type));
        params.put("access_user_id", userId);
        params.put("access_token", accessToken);
        return post(PATH_SNS_BIND, params, new JsonObjectWrapper[1]);
    }

    /** data: Pair(bound to Facebook, the bound Facebook user id). */
    public ApiResult getFacebookBinding() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SNS_BINDING, getCommonParams(), reply);
        if (result.code == 1) {
            // Built by ResponseParser.parseThirdPartyAccess from the whole reply.
            result.data = ResponseParser.parseThirdPartyAccess(reply[0]);
        }
        return result;
    }

    /** The signed-in user's profile, copied into profile and the preferences. */
    public ApiResult getProfile(long userId, UserProfile profile) {
        HashMap params = getCommonParams();
        // Sent as target_user_id; the reply goes through the same parseUserProfile as login.
        params.put("target_user_id", String.valueOf(userId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_PROFILE, params, reply);
        if (result.code == 1) {
            parseUserProfile(reply[0].toString(), profile);
        }
        return result;
    }

    /**
     * Sends the fields of src picked by the flag bits: 1 nick_name, 2 gender, 4 birthday, 8
     * weight, 16 height, 32 aims, 64 level, 128 workout_level, 256 running_level, 512 medal,
     * 1024 mail_maga, 2048 invite_user_id, 4096 info_permission, 8192 self_introduction, 16384
     * sns_accepted, 32768 goal_calorie, 65536 goal_walking. On success they are copied to dst,
     * the preferences take dst (and a sent weight), the change is announced, and data holds the
     * coins the edit earned (coin_added); the balance is left to the callers (the level rewards
     * add theirs, the invite screen fetches the profile).
     */
    public ApiResult editProfile(int flags, UserProfile src, UserProfile dst) {
        HashMap params = getCommonParams();
        // aims is a list, so addArrayParams puts it into form, while the single values go into
        // params. postFormWithBody takes both. When flag 32 is off, form stays empty.
        FormBody.Builder form = new FormBody.Builder();
        params.put("flags", String.valueOf(flags));
        if (NetworkUtils.hasFlag(flags, 1)) params.put("nick_name", src.userName);
        if (NetworkUtils.hasFlag(flags, 2)) params.put("gender", String.valueOf(src.gender));
        if (NetworkUtils.hasFlag(flags, 4)) {
            // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device's language.
            params.put("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(src.birthday));
        }
        if (NetworkUtils.hasFlag(flags, 8)) params.put("weight", String.valueOf(src.weight));
        if (NetworkUtils.hasFlag(flags, 16)) params.put("height", String.valueOf(src.height));
        if (NetworkUtils.hasFlag(flags, 32)) {
            // Aim flags back to the server's ids: flag 1 is id 1, flag 4 id 2 and flag 2 id 3.
            ArrayList<String> aims = new ArrayList<>();
            if (NetworkUtils.hasFlag(src.aim, 1)) aims.add("1");
            if (NetworkUtils.hasFlag(src.aim, 1 << 2)) aims.add("2");
            if (NetworkUtils.hasFlag(src.aim, 1 << 1)) aims.add("3");
            // Example: aim 5 (flags 1 and 4) sends ["1", "2"], and aim 6 (flags 4 and 2) sends
            // ["2", "3"], always in the id order 1, 2, 3. Aim 0 sends an empty list.
            addArrayParams("aims", aims.toArray(new String[0]), form);
        }
        if (NetworkUtils.hasFlag(flags, 64)) params.put("level", String.valueOf(src.level));
        if (NetworkUtils.hasFlag(flags, 128)) params.put("workout_level", String.valueOf(src.workoutLevel));
        if (NetworkUtils.hasFlag(flags, 256)) params.put("running_level", String.valueOf(src.runningLevel));
        if (NetworkUtils.hasFlag(flags, 512)) params.put("medal", String.valueOf(src.medal));
        if (NetworkUtils.hasFlag(flags, 1024)) params.put("mail_maga", src.mailMaga ? "1" : "0");
        if (NetworkUtils.hasFlag(flags, 2048)) params.put("invite_user_id", String.valueOf(src.inviteCode));
        if (NetworkUtils.hasFlag(flags, 4096)) params.put("info_permission", src.friendShare ? "1" : "0");
        if (NetworkUtils.hasFlag(flags, 8192)) params.put("self_introduction", src.introduction);
        if (NetworkUtils.hasFlag(flags, 16384)) params.put("sns_accepted", src.snsAccepted ? "1" : "0");
        if (NetworkUtils.hasFlag(flags, 32768)) params.put("goal_calorie", String.valueOf(src.aimCalorie));
        if (NetworkUtils.hasFlag(flags, 65536)) params.put("goal_walking", String.valueOf(src.aimStep));
        JsonObjectWrapper json = postFormWithBody(PATH_EDIT_PROFILE, params, form);
        ApiResult result = toResult(json);
        if (result.code == 1) {
            // When the caller passes the same object as src and dst the fields are already in
            // place, so only the copying is skipped; the saving below still runs.
            if (src != dst) {
                if (NetworkUtils.hasFlag(flags, 1)) dst.userName = src.userName;
                if (NetworkUtils.hasFlag(flags, 2)) dst.gender = src.gender;
                if (NetworkUtils.hasFlag(flags, 4)) dst.birthday = src.birthday;
                if (NetworkUtils.hasFlag(flags, 8)) dst.weight = src.weight;
                if (NetworkUtils.hasFlag(flags, 16)) dst.height = src.height;
                if (NetworkUtils.hasFlag(flags, 32)) dst.aim = src.aim;
                if (NetworkUtils.hasFlag(flags, 64)) dst.level = src.level;
                if (NetworkUtils.hasFlag(flags, 128)) dst.workoutLevel = src.workoutLevel;
                if (NetworkUtils.hasFlag(flags, 256)) dst.runningLevel = src.runningLevel;
                if (NetworkUtils.hasFlag(flags, 512)) dst.medal = src.medal;
                if (NetworkUtils.hasFlag(flags, 1024)) dst.mailMaga = src.mailMaga;
                if (NetworkUtils.hasFlag(flags, 2048)) dst.inviteCode = src.inviteCode;
                if (NetworkUtils.hasFlag(flags, 4096)) dst.friendShare = src.friendShare;
                if (NetworkUtils.hasFlag(flags, 8192)) dst.introduction = src.introduction;
                if (NetworkUtils.hasFlag(flags, 16384)) dst.snsAccepted = src.snsAccepted;
                if (NetworkUtils.hasFlag(flags, 32768)) dst.aimCalorie = src.aimCalorie;
                if (NetworkUtils.hasFlag(flags, 65536)) dst.aimStep = src.aimStep;
            }
            // The whole dst is written, not only the flagged fields, so dst must hold the user's
            // other current values too.
            session.saveFullUserProfile(dst);
            DatabaseManager.notifyChange2("dummy_get_user_data");
            // The weight also has its own preference, which is updated only when flag 8 was sent.
            if (NetworkUtils.hasFlag(flags, 8)) session.setWeight(dst.weight);
            // data is the coin_added count; the balance is left untouched, as described above.
            result.data = json.getInt("coin_added");
        }
        return result;
    }

    private ApiResult uploadProfileImage(String path, DownloadItem image, UserProfile profile, boolean avatar) {
        // With no file path, or a file that does not exist, nothing is sent and code -1 comes
        // back.
        if (TextUtils.isEmpty(image.localPath) || !FileUtils.fileExists(image.localPath)) {
            ApiResult result = new ApiResult();
            result.code = -1;
            return result;
        }
        JsonObjectWrapper json;
        try {
            json = uploadFile(path, "image", image, MediaType.parse("image/jpeg"), getCommonParams());
        } catch (JsonException e) {
            // A JsonException becomes status -2, so the caller sees code -2 and no url.
            json = new JsonObjectWrapper().put("status", -2);
        }
        ApiResult result = toResult(json);
        if (result.code == 1) {
            String url = text(json, "url");
            // avatar picks which profile field and preference take the new url; the url is also
            // returned as data.
            if (avatar) {
                profile.avatarUrl = url;
                session.setAvatarUrl(url);
            } else {
                profile.backImage = url;
                session.setBackImage(url);
            }
            result.data = url;
        }
        return result;
    }

    public ApiResult uploadAvatar(DownloadItem image, UserProfile profile) {
        return uploadProfileImage(PATH_AVATAR, image, profile, true);
    }

    public ApiResult uploadBackImage(DownloadItem image, UserProfile profile) {
        return uploadProfileImage(PATH_BACK_IMAGE, image, profile, false);
    }

    /** Another user's public profile (data: UserProfile). */
    public ApiResult getUserInfo(long userId) {
        HashMap params = getCommonParams();
        params.put("target_user_id", String.valueOf(userId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_USER_INFO, params, reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseUserProfile(reply[0]);
        }
        return result;
    }

    /** The user's liked moment ids and followed user ids, cached as hashes liked_moments and follow_ids. */
    public ApiResult getUserLikedTopics() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_LIKED_TOPICS, getCommonParams(), reply);
        if (result.code == 1) {
            JsonArray liked = reply[0].getArray("liked_topic_ids");
            JsonArray follows = reply[0].getArray("follow_user_ids");
            database.saveHash("liked_moments", liked == null ? "" : ResponseParser.joinIds(liked));
            database.saveHash("follow_ids", follows == null ? "" : ResponseParser.joinIds(follows));
            DatabaseManager.notifyChange2("dummy_like_ids");
            DatabaseManager.notifyChange2("dummy_follow_ids");
        }
        return result;
    }

    public ApiResult getPurchasedCourses() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_PURCHASED_COURSES, getCommonParams(), reply);
        if (result.code == 1) {
            ArrayList ids = ResponseParser.parseCourseIds(reply[0], false);
            session.setOwnedCourses(ids);
            DatabaseManager.notifyChange2("dummy_purchased_courses");
            result.data = ids;
        }
        return result;
    }

    // ----- sync of the local logs

    private static long maxId(long current, long id) {
        // Keeps a sync cursor from moving backwards.
        return Math.max(current, id);
    }

    /** Downloads the exercise logs after lastId, stores them as synced and moves the cursor. */
    public ApiResult downloadUserCourseLog(long lastId) {
        HashMap params = getCommonParams();
        params.put("last_id", String.valueOf(lastId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_EXERCISE_DOWN, params, reply);
        if (result.code == 1) {
            // The parser is given the cursor and the current time along with the reply.
            ArrayList<CourseLog> logs = ResponseParser.parseSectionRecords(reply[0], lastId, System.currentTimeMillis());
            long last = lastId;
            for (CourseLog log : logs) {
                // The downloaded rows are tagged with the signed-in user before they are saved.
                log.userId = session.getUserId();
                // The cursor becomes the largest recordId seen. Example: lastId 40 and records 41,
                // 45, 43 give 45; an empty page leaves it at 40.
                last = maxId(last, log.recordId);
            }
            database.saveExerciseRecords(logs);
            // The cursor is stored only after the rows are saved.
            session.setExerciseLastId(last);
            DatabaseManager.notifyChange2("exercise_record");
            result.data = logs;
        }
        return result;
    }

    /** The reply's results pair each uploaded uuid with its server id. */
    private static HashMap<String, Long> idsByUuid(JsonObjectWrapper json) {
        // Entries without a uuid/id pair are not made; a reply without results gives an empty map,
        // so no row takes a server id.
        HashMap<String, Long> ids = new HashMap<>();
        JsonArray results = json.getArray("results");
        if (results != null) {
            for (int i = 0; i != results.size(); ++i) {
                JsonObjectWrapper jo = results.getObject(i);
                ids.put(jo.getString("uuid"), jo.getLong("id"));
            }
        }
        return ids;
    }

    public ApiResult uploadCourseLogs(ArrayList<CourseLog> logs) {
        StringBuilder sb = new StringBuilder("[");
        for (CourseLog log : logs) {
            JsonObjectWrapper jo = new JsonObjectWrapper()
                    .put("uuid", log.uuid).put("course_id", log.courseId).put("plan_id", log.planId)
                    .put("section_id", log.sectionId).put("complete", log.completePercent)
                    .put("total_time", log.totalTime).put("feedback", log.feel)
                    .put("photo_count", log.photoCount).put("calorie", log.calorie)
                    .put("local_time", log.endTime / 1000.0);
            sb.append(sb.length() == 1 ? "" : ",").append(jo);
        }
        HashMap params = getCommonParams();
        params.put("records", sb.append("]").toString());
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_EXERCISE_UP, params, reply);
        if (result.code == 1) {
            HashMap<String, Long> ids = idsByUuid(reply[0]);
            for (CourseLog log : logs) {
                // Only rows whose uuid came back take a server id and sync 1. Every row, matched
                // or not, is still passed to markExerciseRecordsSynced.
                if (ids.containsKey(log.uuid)) {
                    log.recordId = ids.get(log.uuid);
                    log.userId = session.getUserId();
                    log.sync = 1;
                }
            }
            database.markExerciseRecordsSynced(logs);
        }
        return result;
    }

    /** Synchronized with uploadRunRecords, which a save starts beside it. */
    public synchronized ApiResult downloadRunRecordLog(long lastId) {
        HashMap params = getCommonParams();
        params.put("last_id", String.valueOf(lastId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_RUN_DOWN, params, reply);
        if (result.code == 1) {
            ArrayList<RunRecord> runs = ResponseParser.parseRunRecords(reply[0], lastId, System.currentTimeMillis());
            // A run the phone holds, sent or not, keeps its own row (and its local id, which tells
            // the latest run); only the runs the phone lacks are added. An unavailable database
            // gives null, as in getAllRecordsForDisplay.
            HashSet<Long> held = new HashSet<>();
            ArrayList<RunRecord> all = database.getAllRunningRecords();
            // getAllRunningRecords gives null when the database is unavailable; an empty list
            // stands in for it then.
            for (RunRecord run : all == null ? new ArrayList<RunRecord>() : all) {
                held.add(run.runId);
            }
            ArrayList<RunRecord> newer = new ArrayList<>();
            long last = lastId;
            for (RunRecord run : runs) {
                run.userId = session.getUserId();
                // The cursor moves over every downloaded run, including those skipped because the
                // phone already holds them, so they are not asked for again.
                last = maxId(last, run.remoteId);
                if (!held.contains(run.runId)) {
                    newer.add(run);
                }
            }
            database.saveRunningRecords(newer);
            session.setRunRecordLastId(last);
            DatabaseManager.notifyChange2("running_record");
            // data is every downloaded run, not only the ones saved.
            result.data = runs;
        }
        return result;
    }

    /**
     * synchronized on the shared instance, so an upload and downloadRunRecordLog never run at the
     * same time.
     */
    public synchronized ApiResult uploadRunRecords(ArrayList<RunRecord> runs) {
        StringBuilder sb = new StringBuilder("[");
        for (RunRecord run : runs) {
            JsonObjectWrapper jo = new JsonObjectWrapper()
                    .put("uuid", run.uuid).put("run_id", run.runId).put("mission_type", run.missionType)
                    .put("mission_value", run.missionValue).put("start_time", run.startTime)
                    .put("end_time", run.endTime).put("run_time", run.runTime)
                    .put("time_interval_since_start", run.timeIntervalSinceStart)
                    .put("distance", run.distance).put("bad_distance", run.badDistance)
                    .put("pace", run.pace).put("calorie", run.calorie)
                    .put("local_time", run.localTime).put("finish", run.finish ? 1 : 0);
            sb.append(sb.length() == 1 ? "" : ",").append(jo);
        }
        HashMap params = getCommonParams();
        params.put("records", sb.append("]").toString());
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_RUN_UP, params, reply);
        if (result.code == 1) {
            HashMap<String, Long> ids = idsByUuid(reply[0]);
            for (RunRecord run : runs) {
                // As for exercise logs: matched uuids take remoteId and sync 1, and the whole list
                // is then passed to markRunningRecordsSynced.
                if (ids.containsKey(run.uuid)) {
                    run.remoteId = ids.get(run.uuid);
                    run.sync = 1;
                }
            }
            database.markRunningRecordsSynced(runs);
        }
        return result;
    }

    public ApiResult downloadReminderLog(String lastTime) {
        HashMap params = getCommonParams();
        // A null cursor is sent as "", the same way as the other time-based cursors.
        params.put("last_time", lastTime == null ? "" : lastTime);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_REMINDER_DOWN, params, reply);
        if (result.code == 1) {
            ArrayList<Reminder> reminders = ResponseParser.parseCourseSchedules(reply[0], System.currentTimeMillis());
            for (Reminder reminder : reminders) {
                reminder.userId = session.getUserId();
                // Downloaded reminders are stored as already synced and owned by the signed-in
                // user.
                reminder.sync = 1;
            }
            database.saveReminders(reminders);
            // The next cursor is the reply's server_time, or "" when the reply has none.
            session.setReminderLastTime(text(reply[0], "server_time"));
            DatabaseManager.notifyChange2("reminder");
            result.data = reminders;
        }
        return result;
    }

    public ApiResult uploadReminders(ArrayList<Reminder> reminders) {
        StringBuilder sb = new StringBuilder("[");
        for (Reminder r : reminders) {
            JsonObjectWrapper jo = new JsonObjectWrapper()
                    .put("uuid", r.uuid).put("id", r.remoteId).put("course_ids", r.courseIds)
                    .put("start_date", r.startDate).put("end_date", r.endDate).put("weeks", r.weeks)
                    .put("event_time", r.time).put("local_time", r.localTime)
                    .put("is_active", r.active ? 1 : 0).put("notice_time", r.noticeTime)
                    .put("deleted", r.deleted ? 1 : 0).put("group_id", r.groupId);
            sb.append(sb.length() == 1 ? "" : ",").append(jo);
        }
        HashMap params = getCommonParams();
        params.put("records", sb.append("]").toString());
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_REMINDER_UP, params, reply);
        if (result.code == 1) {
            HashMap<String, Long> ids = idsByUuid(reply[0]);
            for (Reminder r : reminders) {
                if (ids.containsKey(r.uuid)) {
                    r.remoteId = ids.get(r.uuid);
                    r.sync = 1;
                }
            }
            database.markRemindersSynced(reminders);
        }
        return result;
    }

    public ApiResult downloadUserWeightRecords(String lastModified) {
        HashMap params = getCommonParams();
        params.put("last_modified", lastModified == null ? "" : lastModified);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_WEIGHT_DOWN, params, reply);
        if (result.code == 1) {
            Pair pair = ResponseParser.parseWeightRecords(reply[0]);
            // The parser's Pair holds the records first and the new last-modified text second;
            // both are cast as they come out.
            database.saveHealthRecords((ArrayList<ExerciseRecord>) pair.first);
            session.setHealthLastModified((String) pair.second);
            DatabaseManager.notifyChange2("health");
            result.data = pair.first;
        }
        return result;
    }

    public ApiResult uploadWeightRecords(ArrayList<ExerciseRecord> weights) {
        // user_date is w.durationMillis formatted as yyyy-MM-dd in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        StringBuilder sb = new StringBuilder("[");
        for (ExerciseRecord w : weights) {
            JsonObjectWrapper jo = new JsonObjectWrapper()
                    .put("weight", w.weight).put("user_date", format.format(w.durationMillis));
            sb.append(sb.length() == 1 ? "" : ",").append(jo);
        }
        HashMap params = getCommonParams();
        params.put("records", sb.append("]").toString());
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_WEIGHT_UP, params, reply);
        if (result.code == 1) {
            for (ExerciseRecord w : weights) {
                // The weight reply carries no per-row ids, so every sent row gets intensity 1
                // before markWeightsSynced.
                w.intensity = 1;
            }
            database.markWeightsSynced(weights);
        }
        return result;
    }

    public ApiResult downloadJoinedCoursesLog(String lastTime) {
        HashMap params = getCommonParams();
        params.put("last_time", lastTime == null ? "" : lastTime);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_JOINED_DOWN, params, reply);
        if (result.code == 1) {
            ArrayList<CourseRecord> courses = ResponseParser.parseDeletedCourses(reply[0]);
            database.saveJoinedCourses(courses);
            session.setJoinedCourseLastTime(text(reply[0], "server_time"));
            DatabaseManager.notifyChange2("joined_course");
            result.data = courses;
        }
        return result;
    }

    public ApiResult uploadJoinedCourses() {
        // Unlike the other uploads, this one reads its rows from the database itself.
        ArrayList<CourseRecord> courses = database.getAllJoinedCourseIdsForSync();
        StringBuilder sb = new StringBuilder("[");
        for (CourseRecord c : courses) {
            JsonObjectWrapper jo = new JsonObjectWrapper()
                    .put("course_id", c.courseId).put("deleted", c.deleted).put("timestamp", c.timestamp);
            sb.append(sb.length() == 1 ? "" : ",").append(jo);
        }
        HashMap params = getCommonParams();
        params.put("records", sb.append("]").toString());
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_SYNC_JOINED_UP, params, reply);
        if (result.code == 1) {
            for (CourseRecord c : courses) {
                // Every sent row is given syncState 1 before it is marked, again without per-row
                // matching.
                c.syncState = 1;
            }
            database.markJoinedCoursesSynced(courses);
        }
        return result;
    }

    // ----- catalogue

    /** All categories with their courses (data), cached as hash all_category. */
    public ApiResult getCategories() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_CATEGORIES, getCommonParams(), reply);
        if (result.code == 1) {
            // The categories text is cached raw and then parsed; a missing key caches and parses
            // "".
            String json = text(reply[0], "categories");
            database.saveHash("all_category", json);
            result.data = ResponseParser.parseCategoryList(json, context);
        }
        return result;
    }

    /** Stores the course's detail JSON in the course_detail table (data: that JSON). */
    public ApiResult getCourseDetail(long courseId) {
        return loadCourseDetail(PATH_COURSE_DETAIL, courseId);
    }

    /**
     * Announces from the main thread, so that a page still in onCreate (the course and plan pages
     * ask the server before they register their observers) hears it.
     */
    private static void notifyOnMainThread(String... tableNames) {
        // The announcements are queued on the main looper and run after the main thread finishes
        // its current work. The varargs array is captured by the lambda.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String tableName : tableNames) {
                DatabaseManager.notifyChange2(tableName);
            }
        });
    }

    private ApiResult loadCourseDetail(String path, long courseId) {
        HashMap params = getCommonParams();
        params.put("course_id", String.valueOf(courseId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(path, params, reply);
        if (result.code == 1) {
            JsonObjectWrapper course = reply[0].getObject("course");
            if (course != null) {
                // The row keeps the course's last_update_time. The change is announced under both
                // the shared name and a per-course name, such as course_detail_12 for course 12.
                database.saveCourseDetail(courseId, course.toString(), course.getLong("last_update_time"));
                notifyOnMainThread("course_detail", "course_detail_" + courseId);
                // A success without a course object stores nothing and leaves data unset.
                result.data = course.toString();
            }
        }
        return result;
    }

    /** A page of a category's courses, cached as hash all_category_<category>_<offset>. */
    public ApiResult getCategoryCourses(long categoryId, int offset) {
        HashMap params = getCommonParams();
        params.put("category_id", String.valueOf(categoryId));
        params.put("offset", String.valueOf(offset));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_CATEGORY_COURSES, params, reply);
        if (result.code == 1) {
            // Each page has its own cache key: category 3 at offset 20 is stored under
            // all_category_3_20.
            database.saveHash("all_category_" + categoryId + "_" + offset, reply[0].toString());
            result.data = ResponseParser.parseSubscribableCourses(reply[0], context);
        }
        return result;
    }

    public ApiResult fetchRankingCourses() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_RANKING, getCommonParams(), reply);
        if (result.code == 1) {
            RankingCourse[] courses = ResponseParser.parseHotCourses(reply[0]);
            session.setRankingCourses(courses);
            result.data = courses;
        }
        return result;
    }

    /** Courses recommended for the user, cached as hash recommended_courses. */
    public ApiResult fetchLikeCourses(long userId, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("target_user_id", String.valueOf(userId));
        // The aim bits go as their plain decimal value, unlike editProfile, which turns them into
        // an id list.
        params.put("aims", String.valueOf(profile.aim));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_LIKE_COURSES, params, reply);
        if (result.code == 1) {
            String json = text(reply[0], "courses");
            database.saveHash("recommended_courses", json);
            result.data = ResponseParser.parseCourseList(json);
        }
        return result;
    }

    public ApiResult fetchWorkoutPlans() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_PLANS, getCommonParams(), reply);
        if (result.code == 1) {
            String json = text(reply[0], "groups");
            // The groups text is cached raw under workout_plan before parsing.
            database.saveHash("workout_plan", json);
            result.data = ResponseParser.parseGroupList(json);
        }
        return result;
    }

    /** Stores the plan's JSON in the workout_plan table (data: that JSON). */
    public ApiResult fetchWorkoutPlan(long planId) {
        HashMap params = getCommonParams();
        params.put("group_id", String.valueOf(planId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_PLAN, params, reply);
        if (result.code == 1) {
            JsonObjectWrapper plan = reply[0].getObject("plan");
            if (plan != null) {
                // Saved per plan id, with the same main-thread announcement as the course detail.
                database.storeWorkoutPlan(planId, plan.toString());
                notifyOnMainThread("workout_plan");
                result.data = plan.toString();
            }
        }
        return result;
    }

    /** Body parts (data), the reply cached as hash body_parts. */
    public ApiResult getBodyParts() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_BODY_PARTS, getCommonParams(), reply);
        if (result.code == 1) {
            database.saveHash("body_parts", reply[0].toString());
            // The whole reply is cached, but only all_parts is parsed.
            result.data = ResponseParser.parsePartList(text(reply[0], "all_parts"));
        }
        return result;
    }

    public ApiResult getBodyPartActions(long partId) {
        HashMap params = getCommonParams();
        params.put("part_id", String.valueOf(partId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_BODY_PART_ACTIONS, params, reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseActionList(text(reply[0], "actions"));
        }
        return result;
    }

    /** The media tab's sections (data: LinkedHashMap of MediaTag to its items). */
    public ApiResult getContents(int offset, int count, String tabKey) {
        HashMap params = getCommonParams();
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        // A null tab key is sent as "".
        params.put("tab", tabKey == null ? "" : tabKey);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_CONTENTS, params, reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseListSortSections(reply[0]);
        }
        return result;
    }

    /** Knowledge categories (data: SparseArray), cached as hash knowledge_category. */
    public ApiResult getKnowledgeCategories() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_KNOWLEDGE_CATEGORIES, getCommonParams(), reply);
        if (result.code == 1) {
            String json = text(reply[0], "categories");
            database.saveHash("knowledge_category", json);
            result.data = ResponseParser.parseKnowledgeCategories(context, json);
        }
        return result;
    }

    /** data: Pair(has next page, the articles). */
    public ApiResult getKnowledgeList(long categoryId, int offset, int count) {
        HashMap params = getCommonParams();
        params.put("knowledge_category_id", String.valueOf(categoryId));
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_KNOWLEDGE_LIST, params, reply);
        if (result.code == 1) {
            // Here has_next comes first and the list second, the reverse of page.
            result.data = new Pair<>(reply[0].getBoolean("has_next"),
                    ResponseParser.parseKnowledgeList(text(reply[0], "knowledges")));
        }
        return result;
    }

    public ApiResult getKnowledgeDetail(long knowledgeId) {
        HashMap params = getCommonParams();
        params.put("knowledge_id", String.valueOf(knowledgeId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_KNOWLEDGE_DETAIL, params, reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseKnowledgeDetail(text(reply[0], "knowledge"));
        }
        return result;
    }

    /** Ids of the articles the user bought, kept in the preferences. */
    public ApiResult getPurchasedKnowledgeIds(UserProfile profile) {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_KNOWLEDGE_PURCHASED, getCommonParams(), reply);
        if (result.code == 1) {
            // The purchased text is parsed into ids, stored in the preferences and returned as
            // data.
            ArrayList ids = ResponseParser.parseKnowledgeIds(reply[0].getString("purchased"));
            session.setPurchasedKnowledge(ids);
            result.data = ids;
        }
        return result;
    }

    public ApiResult searchHashTags(String query) {
        HashMap params = getCommonParams();
        // null (HashTagActivity's first load) asks for all tags.
        params.put("query", query == null ? "" : query);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_HASH_TAGS, params, reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseHashTags(reply[0]);
        }
        return result;
    }

    // ----- coins and purchases

    private void takeCoin(JsonObjectWrapper json, UserProfile profile) {
        // Only a reply carrying coin changes the profile, the preferences and the observers;
        // otherwise the old balance stays.
        if (json.getString("coin") != null) {
            profile.coin = json.getInt("coin");
            session.setCoin(profile.coin);
            DatabaseManager.notifyChange2("dummy_get_user_data");
        }
    }

    public ApiResult getCoinBalance(UserProfile profile) {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COIN_BALANCE, getCommonParams(), reply);
        if (result.code == 1) {
            takeCoin(reply[0], profile);
            // data is profile.coin, which is the earlier balance when the reply had no coin.
            result.data = profile.coin;
        }
        return result;
    }

    public ApiResult fetchCoinHistories() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COIN_HISTORIES, getCommonParams(), reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseCoinHistory(reply[0]);
        }
        return result;
    }

    public ApiResult fetchCoinSummary() {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COIN_SUMMARY, getCommonParams(), reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseExpiringCoins(reply[0]);
        }
        return result;
    }

    private HashMap receiptParams(Purchase purchase) {
        HashMap params = getCommonParams();
        params.put("receipt", purchase.getOriginalJson());
        // A null signature is sent as "". product_id is the first SKU of the purchase, or "" when
        // it has none.
        params.put("signature", purchase.getSignature() == null ? "" : purchase.getSignature());
        params.put("purchase_token", purchase.getPurchaseToken());
        params.put("product_id", purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0));
        return params;
    }

    /** A coin purchase's receipt; status 13 means it was already credited. */
    public ApiResult submitPurchase(Purchase purchase, UserProfile profile, String title) {
        HashMap params = receiptParams(purchase);
        params.put("title", title == null ? "" : title);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COIN_PURCHASE, params, reply);
        // Status 13 is not 1, so an already-credited receipt leaves the balance alone.
        if (result.code == 1) {
            takeCoin(reply[0], profile);
        }
        return result;
    }

    /** The subscription receipt check; code 1 means the purchase is valid. */
    public ApiResult verifyPurchase(Purchase purchase, UserProfile profile, String price) {
        HashMap params = receiptParams(purchase);
        params.put("price", price == null ? "" : price);
        return post(PATH_PREMIUM_VERIFY, params, new JsonObjectWrapper[1]);
    }

    /** Buys a course with coins; the reply's coin balance and the owned course are stored. */
    public ApiResult purchaseCourse(long courseId, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("course_id", String.valueOf(courseId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COURSE_PURCHASE, params, reply);
        if (result.code == 1) {
            takeCoin(reply[0], profile);
            // The course is added only when it is not already owned, so a repeated purchase does
            // not list it twice. dummy_purchased_courses is announced in both cases.
            ArrayList owned = session.getOwnedCourses();
            if (!owned.contains(courseId)) {
                owned.add(courseId);
                session.setOwnedCourses(owned);
            }
            DatabaseManager.notifyChange2("dummy_purchased_courses");
        }
        return result;
    }

    /** Code 1 for a known course, whose detail is then stored and announced as getCourseDetail does. */
    public ApiResult checkPurchase(long courseId) {
        // Same handling as getCourseDetail, on the check path instead.
        return loadCourseDetail(PATH_COURSE_CHECK, courseId);
    }

    /** data: the coins the coupon gave (the balance is stored too). */
    public ApiResult redeemCoupon(String code, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("coupon_code", code);
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COUPON, params, reply);
        if (result.code == 1) {
            takeCoin(reply[0], profile);
            result.data = reply[0].getInt("coin_added");
        }
        return result;
    }

    /** Serial activation through the activation server (1 = authorised). */
    public int authorizeSerial(String deviceCode, String serial) {
        // Returns the raw result of activateDevice rather than an ApiResult.
        return activateDevice(deviceCode, serial);
    }

    public ApiResult saveActivateLog(String deviceCode, String serial) {
        HashMap params = getCommonParams();
        // Null codes are sent as "".
        params.put("device_code", deviceCode == null ? "" : deviceCode);
        params.put("serial_number", serial == null ? "" : serial);
        return post(PATH_ACTIVATE_LOG, params, new JsonObjectWrapper[1]);
    }

    // ----- moments (SNS)

    private ApiResult topics(String path, HashMap params, int mode, int offset, long userId) {
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(path, params, reply);
        if (result.code == 1) {
            ArrayList<Moment> moments = ResponseParser.parseTopicList(reply[0]);
            // A negative mode skips the cache. Offset 0 first clears that timeline's index, so a
            // fresh first page replaces the old list, and later pages are saved at their offset.
            if (mode >= 0) {
                if (offset == 0) {
                    database.clearMomentIndex(mode, userId);
                }
                database.saveMoments(moments, mode, offset);
            }
            result.data = page(moments, reply[0]);
        }
        return result;
    }

    /** tab 0 public, 1 followed users; the page is also cached for that timeline. */
    public ApiResult getMoments(int offset, int tab) {
        HashMap params = getCommonParams();
        params.put("offset", String.valueOf(offset));
        params.put("tab", String.valueOf(tab));
        // The tab doubles as the cache mode, keyed to the signed-in user.
        return topics(PATH_TOPICS, params, tab, offset, session.getUserId());
    }

    /** One user's moments (mode 2), cached for that user. */
    public ApiResult getTimeline(int offset, int mode, long userId) {
        HashMap params = getCommonParams();
        params.put("offset", String.valueOf(offset));
        params.put("target_user_id", String.valueOf(userId));
        return topics(PATH_TIMELINE, params, mode, offset, userId);
    }

    public ApiResult getMomentsByHashTag(int offset, String hashTag) {
        HashMap params = getCommonParams();
        params.put("offset", String.valueOf(offset));
        params.put("hash_tag", hashTag);
        // Mode -1 means hashtag results are never cached.
        return topics(PATH_HASH_TAG_TOPICS, params, -1, offset, -1);
    }

    /** Users who completed a workout today (data: Pair(users, has next)). */
    public ApiResult getCompletedMoments(int offset) {
        HashMap params = getCommonParams();
        params.put("offset", String.valueOf(offset));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COMPLETED_USERS, params, reply);
        if (result.code == 1) {
            JsonArray users = reply[0].getArray("users");
            // A throwaway offsets pair is passed, so this list keeps no running counts; a reply
            // without users gives an empty list.
            result.data = page(users == null ? new ArrayList() : ResponseParser.parseUserList(users, new int[2], false), reply[0]);
        }
        return result;
    }

    public ApiResult getMoment(long momentId) {
        HashMap params = getCommonParams();
        params.put("topic_id", String.valueOf(momentId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_TOPIC, params, reply);
        if (result.code == 1) {
            result.data = ResponseParser.parseTopic(reply[0]);
        }
        return result;
    }

    public ApiResult getComments(long momentId, int offset) {
        HashMap params = getCommonParams();
        params.put("topic_id", String.valueOf(momentId));
        params.put("offset", String.valueOf(offset));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_COMMENTS, params, reply);
        if (result.code == 1) {
            result.data = page(ResponseParser.parseCommentList(reply[0]), reply[0]);
        }
        return result;
    }

    /** On success the comment takes its server id and time. */
    public ApiResult addComment(Comment comment, long replyCommentId) {
        HashMap params = getCommonParams();
        params.put("topic_id", String.valueOf(comment.momentId));
        params.put("comment_content", comment.content);
        params.put("comment_permission", String.valueOf(comment.permission));
        params.put("reply_user_id", String.valueOf(comment.replyId));
        params.put("reply_comment_id", String.valueOf(replyCommentId));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_ADD_COMMENT, params, reply);
        if (result.code == 1) {
            comment.id = reply[0].getLong("comment_id");
            // created_utime is in seconds and is turned into milliseconds: 90 becomes 90000.
            comment.createTimestamp = reply[0].getLong("created_utime") * 1000L;
        }
        return result;
    }

    /** action 1 likes, anything else removes the like; on success the local copy takes the new count. */
    public ApiResult likeMoment(long momentId, int likeCount, int action) {
        HashMap params = getCommonParams();
        params.put("topic_id", String.valueOf(momentId));
        params.put("like_count", String.valueOf(likeCount));
        params.put("action", String.valueOf(action));
        ApiResult result = post(PATH_LIKE, params, new JsonObjectWrapper[1]);
        if (result.code == 1) {
            // likeCount is the count the caller has already worked out; it is sent and stored as
            // is.
            database.updateLikeCount(momentId, likeCount);
        }
        return result;
    }

    /** On success the local copy goes and the user's moment count drops by one. */
    public ApiResult deleteMoment(long momentId, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("topic_id", String.valueOf(momentId));
        ApiResult result = post(PATH_DELETE_TOPIC, params, new JsonObjectWrapper[1]);
        if (result.code == 1) {
            database.deleteMoment(momentId);
            // The count never drops below zero, but the preference is written either way.
            if (profile.momentCount > 0) {
                profile.momentCount--;
            }
            session.setMomentCount(profile.momentCount);
        }
        return result;
    }

    /** action 1 follows, anything else unfollows; the user's follow count follows. */
    public ApiResult followUser(long userId, int action, UserProfile profile) {
        HashMap params = getCommonParams();
        params.put("target_user_id", String.valueOf(userId));
        params.put("action", String.valueOf(action));
        ApiResult result = post(PATH_FOLLOW, params, new JsonObjectWrapper[1]);
        if (result.code == 1) {
            // Follow adds one. Anything else subtracts one, but only while the count is above
            // zero: a count of 0 stays 0.
            profile.followCount += action == 1 ? 1 : (profile.followCount > 0 ? -1 : 0);
            session.setFollowCount(profile.followCount);
        }
        return result;
    }

    /**
     * Posts a moment: the draft's fields, its uploaded image ids (draft.images), their urls
     * (filePaths) and height/width ratios (ratios), index-parallel.
     */
    public ApiResult postMoment(Moment draft, ArrayList filePaths, ArrayList ratios) {
        HashMap params = getCommonParams();
        params.put("topic_type", String.valueOf(draft.type));
        params.put("topic_content", draft.content);
        params.put("topic_permission", String.valueOf(draft.permission));
        params.put("course_id", String.valueOf(draft.courseId));
        params.put("course_count", String.valueOf(draft.courseCount));
        params.put("course_name", draft.courseName);
        params.put("time", String.valueOf(draft.time));
        params.put("calorie", String.valueOf(draft.calorie));
        params.put("distance", String.valueOf(draft.distance));
        params.put("pace", draft.pace);
        params.put("pos_desc", draft.posStr);
        params.put("pos_la", String.valueOf(draft.posLatitude));
        params.put("pos_lo", String.valueOf(draft.posLongitude));
        // Each path and ratio is turned into text with String.valueOf; the three arrays are sent
        // at their own lengths.
        String[] urls = new String[filePaths.size()];
        String[] ratioTexts = new String[ratios.size()];
        for (int i = 0; i != urls.length; ++i) {
            urls[i] = String.valueOf(filePaths.get(i));
        }
        for (int i = 0; i != ratioTexts.length; ++i) {
            ratioTexts[i] = String.valueOf(ratios.get(i));
        }
        // Passing null makes addArrayParams create the builder. The later calls pass that builder
        // in to add their arrays to it.
        FormBody.Builder form = addArrayParams("photo_ids", draft.images.toArray(new String[0]), null);
        addArrayParams("photo_urls", urls, form);
        addArrayParams("photo_ratios", ratioTexts, form);
        // draft.hashTags is sent as it stands; Moment.onLoaded is what fills that list from the
        // content.
        addArrayParams("hash_tags", draft.hashTags.toArray(new String[0]), form);
        JsonObjectWrapper json = postFormWithBody(PATH_POST_TOPIC, params, form);
        ApiResult result = toResult(json);
        if (result.code == 1) {
            // The draft takes its server id, and dummy_sns_create_moment is announced.
            draft.serverId = json.getLong("topic_id");
            DatabaseManager.notifyChange2("dummy_sns_create_moment");
        }
        return result;
    }

    /** data: Pair(String[]{image id, url}, Float height/width ratio). */
    public ApiResult uploadImage(DownloadItem item) {
        JsonObjectWrapper json;
        try {
            json = uploadFile(PATH_UPLOAD_IMAGE, "image", item, MediaType.parse("image/jpeg"), getCommonParams());
        } catch (JsonException e) {
            json = new JsonObjectWrapper().put("status", -2);
        }
        ApiResult result = toResult(json);
        if (result.code == 1) {
            int width = json.getInt("resource_width");
            int height = json.getInt("resource_height");
            // Height over width: 1080 wide and 1350 high gives 1.25. A zero dimension gives 1.
            float ratio = width != 0 && height != 0 ? (float) height / (float) width : 1;
            result.data = new Pair<>(new String[]{text(json, "image_id"), text(json, "url")}, ratio);
        }
        return result;
    }

    /** data: Pair(notices, has next). */
    public ApiResult getMomentNotifications(int offset) {
        HashMap params = getCommonParams();
        params.put("offset", String.valueOf(offset));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(PATH_NOTICES, params, reply);
        if (result.code == 1) {
            result.data = page(ResponseParser.parseNoticeList(reply[0]), reply[0]);
        }
        return result;
    }

    /**
     * User lists. offsets[0] is the running offset of the listed users and offsets[1] of a
     * search (UserListActivity's two counts); parseUserList advances the one used.
     */
    private ApiResult users(String path, HashMap params, int[] offsets, boolean follower) {
        // searchUsers passes true and uses offsets[1]; the list calls pass false and use
        // offsets[0].
        params.put("offset", String.valueOf(offsets[follower ? 1 : 0]));
        JsonObjectWrapper[] reply = new JsonObjectWrapper[1];
        ApiResult result = post(path, params, reply);
        if (result.code == 1) {
            JsonArray users = reply[0].getArray("users");
            result.data = page(users == null ? new ArrayList() : ResponseParser.parseUserList(users, offsets, follower), reply[0]);
        }
        return result;
    }

    public ApiResult getFollowers(long userId, int[] offsets) {
        HashMap params = getCommonParams();
        params.put("target_user_id", String.valueOf(userId));
        return users(PATH_FOLLOWERS, params, offsets, false);
    }

    public ApiResult getFollowings(long userId, int[] offsets) {
        HashMap params = getCommonParams();
        params.put("target_user_id", String.valueOf(userId));
        return users(PATH_FOLLOWINGS, params, offsets, false);
    }

    /** Searches all users, or only the followings (inFollowings) or followers (inFollowers). */
    public ApiResult searchUsers(String keyword, int[] offsets, boolean inFollowings, boolean inFollowers) {
        HashMap params = getCommonParams();
        params.put("keyword", keyword);
        // When both flags are set, inFollowings wins.
        params.put("scope", inFollowings ? "followings" : inFollowers ? "followers" : "all");
        return users(PATH_SEARCH_USERS, params, offsets, true);
    }

    public ApiResult getRecommendedUsers(int[] offsets) {
        return users(PATH_RECOMMENDED_USERS, getCommonParams(), offsets, false);
    }

    /** Course and running logs of the given SNS friends, newest first. */
    public ApiResult getFriendLogs(ArrayList<String> userIds) {
        // The friend ids go as an array param; the common params go separately to
        // postFormWithBody.
        FormBody.Builder form = addArrayParams("access_user_ids", userIds.toArray(new String[0]), null);
        JsonObjectWrapper json = postFormWithBody(PATH_FRIEND_LOGS, getCommonParams(), form);
        ApiResult result = toResult(json);
        if (result.code == 1) {
            result.data = ResponseParser.parseCourseLogs(json);
        }
        return result;
    }
}
