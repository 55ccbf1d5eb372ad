/*
 * Turns server JSON responses into the app's model objects: notices, moments and comments, banners
 * and popups, courses and categories, sync records, coin history, knowledge items and levels.
 * Every method is static and stands alone, taking either an already parsed JsonObjectWrapper or a
 * raw string that it runs through JsonParser. Some wrapper fields hold JSON text that is parsed a
 * second time. parseListSortSections reuses parseBannerList. The only shared state touched is
 * CourseListActivity.needsRefresh, which parseSubscribableCourses writes. No call order is
 * required between the methods.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.velberia.fitness.fitness.ui.CourseListActivity;

public abstract class ResponseParser {

    /**
     * Builds one NoticeItem per entry of "notices", keeping server order. Each item gets its
     * thumbnail from the topic's first photo, or else from its first video, and gets its sender
     * from the user-info object that matches its notice type.
     */
    public static ArrayList parseNoticeList(JsonObjectWrapper rids) {
        NoticeItem item ;
        ArrayList result = new ArrayList();
        JsonArray ja = rids.getArray("notices");
        for (int i = 0; i != ja.size(); ++i) {
            item = new NoticeItem();
            JsonObjectWrapper jo = ja.getObject(i);
            item.id = jo.getLong("notice_id");
            // created_utime is in seconds and is scaled to milliseconds, so 1700000000 becomes
            // 1700000000000.
            item.createdTime = jo.getLong("created_utime") * 1000;
            JsonObjectWrapper jpic = jo.getObject("topic_first_photo");
            if (jpic == null) {
                // 是否有视频截图
                jpic = jo.getObject("topic_first_video");
                if (jpic  != null) {
                    item.photoUrl = jpic.getString("url");
                    // hasPhoto tells the two thumbnail sources apart: false when the URL came from
                    // a video, true when it came from a photo. If neither object is present,
                    // photoUrl and hasPhoto stay at their defaults.
                    item.hasPhoto = false;
                }
            } else {
                item.photoUrl = jpic.getString("url");
                item.hasPhoto = true;
            }
            JsonObjectWrapper jio = null;
            String notice_type = jo.getString("notice_type");
            // Maps notice_type to type codes 0 to 3. Each case reads the user object from a
            // different key; the two comment kinds share comment_user_info. An unlisted
            // notice_type leaves type at its default and jio null, so the item is still added but
            // gets no user fields.
            switch (notice_type) {
                case "USER_FOLLOW":
                    jio = jo.getObject("follow_user_info");
                    item.type = 0;
                    break;
                case "TOPIC_LIKE":
                    item.type = 1;
                    item.topicId = jo.getLong("topic_id");
                    jio = jo.getObject("like_user_info");
                    break;
                case "TOPIC_COMMENT":
                    item.type = 2;
                    item.content = jo.getString("comment_content");
                    item.topicId = jo.getLong("topic_id");
                    jio = jo.getObject("comment_user_info");
                    break;
                case "COMMENT_REPLY":
                    item.type = 3;
                    item.content = jo.getString("comment_content");
                    item.topicId = jo.getLong("topic_id");
                    jio = jo.getObject("comment_user_info");
                    break;
            }
            if (jio != null) {
                item.userId = jio.getLong("user_id");
                item.nickName = jio.getString("nick_name");
                item.avatar = jio.getString("avatar");
                item.role = jio.getInt("role");
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Builds Moment objects from "topics". A topic is added only when its user_info object exists,
     * so entries without it are dropped silently. parseTopic applies the same mapping to a single
     * topic.
     */
    public static ArrayList parseTopicList(JsonObjectWrapper rids) {
        Moment item;
        ArrayList result = new ArrayList();
        JsonArray ja = rids.getArray("topics");
        // A missing or empty array gives an empty list before any element is read.
        if (ja == null || ja.size() == 0) {
            return result;
        }
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            item = new Moment();
            JsonObjectWrapper json = jo.getObject("user_info");
            if (json != null) {
                item.userId = json.getLong("user_id");
                item.nickName = json.getString("nick_name");
                item.avatar = json.getString("avatar");
                item.role = json.getInt("role");
                int workoutLevel = json.getInt("workout_level");
                int runningLevel = json.getInt("running_level");
                // The two levels are folded into one signed value: a workout level wins ties and
                // stays positive, otherwise the running level is stored negated. Workout 4 with
                // running 4 gives 4; workout 2 with running 5 gives -5.
                item.userLevel = workoutLevel >= runningLevel ? workoutLevel : -runningLevel;
                // 运动圈内容
                item.serverId = jo.getLong("topic_id");
                item.type = jo.getInt("topic_type");
                item.content = jo.getString("topic_content");
                item.permission = jo.getInt("topic_permission");

                // 课程或跑步摘要
                item.time = jo.getInt("course_time");
                // course_time decides the summary kind. Non-zero means a course workout; zero
                // falls back to running_time. When both are zero, neither the running nor the
                // course fields are read.
                if (item.time == 0) {
                    // 跑步
                    item.time = jo.getInt("running_time");
                    if (item.time != 0) {
                        item.calorie = jo.getInt("running_calorie");
                        item.distance = jo.getFloat("running_distance");
                        item.pace = jo.getString("running_pace");
                    }
                } else {
                    // 跟练
                    item.courseId = jo.getLong("course_id");
                    item.calorie = jo.getInt("course_calorie");
                    item.courseCount = jo.getInt("course_count");
                    item.courseName = jo.getString("course_name");
                }

                // 点赞,评论数目
                item.likeCount = jo.getInt("like_count");
                item.commentCount = jo.getInt("comment_count");

                // 图片
                int photoCount = jo.getInt("photo_count");
                if (photoCount != 0) {
                    JsonArray photos = jo.getArray("photos");
                    for (int j = 0; j != photos.size(); ++j) {
                        JsonObjectWrapper photo = photos.getObject(j);
                        item.images.add(photo.getString("url"));
                        int width = photo.getInt("resource_width");
                        int height = photo.getInt("resource_height");
                        float ratio = 1;
                        if (width != 0 && height != 0) {
                            // The ratio is height over width and defaults to 1 when either
                            // dimension is 0. A 1080-wide, 1920-high photo gives 1.777….
                            ratio = (float) height / (float) width;
                        }
                        item.imageRatios.add(ratio);
                    }
                }
                // 视频
                int videoCount = jo.getInt("video_count");
                if (videoCount != 0) {
                    JsonArray videos = jo.getArray("videos");
                    if (videos != null && videos.size() != 0) {
                        // Only the first video is used. Unlike photo ratios, the video ratio is
                        // capped at 1: a 720×1280 portrait clip computes 1.777… and is stored as
                        // 1, while 1280×720 keeps 0.5625. If a dimension is 0, ratio keeps its
                        // default.
                        JsonObjectWrapper video = videos.getObject(0);
                        if (video != null) {
                            item.video = video.getString("url");
                            int width = video.getInt("resource_width");
                            int height = video.getInt("resource_height");
                            if (width != 0 && height != 0) {
                                item.ratio = (float) height / (float) width;
                                if (item.ratio > 1) {
                                    item.ratio = 1;
                                }
                            }
                        }
                    }
                }
                // 位置信息
                item.posStr = jo.getString("pos_desc");
                item.posLatitude = jo.getDouble("pos_la");
                item.posLongitude = jo.getDouble("pos_lo");
                item.createTimestamp = jo.getLong("created_utime") * 1000L;
                // onLoaded runs only after every field above is filled, so anything it derives
                // sees the complete item.
                item.onLoaded();
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The banner flag picks the key "new_banners" or "new_courses". The value under that key is
     * itself a JSON string, which JsonParser parses into an array. Entries whose type is not 1 to
     * 4 are skipped by the default continue.
     */
    public static ArrayList parseBannerList(JsonObjectWrapper rids, boolean banner) {
        BannerItem item;
        ArrayList result = new ArrayList();
        JsonArray ja = JsonParser.parseArray(rids.getString(banner ? "new_banners" : "new_courses"));
        for (int i = 0; i < ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            item = new BannerItem();
            item.type = jo.getInt("type");
            item.bannerId = jo.getLong("banner_id");
            // Each banner type reads its target id, title and image from different keys. Types 3
            // (URL) and 4 (store app) have no target id and carry a link instead.
            switch (item.type) {
                case 1:
                    item.targetId = jo.getInt("course_id");
                    item.title = jo.getString("course_name");
                    item.image = jo.getString("banner_image_new");
                    break;
                case 2:
                    item.targetId = jo.getInt("category_id");
                    item.title = jo.getString("category_name");
                    item.image = jo.getString("category_banner_new");
                    break;
                case 3:
                    item.targetId = 0;
                    item.title = jo.getString("url_title");
                    item.image = jo.getString("url_banner_new");
                    item.url = jo.getString("url");
                    break;
                case 4:
                    item.targetId = 0;
                    item.title = jo.getString("app_name");
                    item.image = jo.getString("store_banner_new");
                    item.googlePlayUrl = jo.getString("googleplay_url");
                    break;
                default: continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Builds the home popup. When id is 0 or negative, the item is returned with only id set, so
     * callers can treat it as "no popup". Otherwise the type string decides whether targetValue (a
     * URL or serial code) or targetId (a course, plan or category id) is filled.
     */
    public static PopupItem parseHomePopup(JsonObjectWrapper rids) {
        PopupItem item = new PopupItem();
        item.id = rids.getInt("id");
        if (item.id <= 0) {
            return item;
        }
        item.image = rids.getString("image");
        item.type = rids.getString("type");
        // Unrecognised type strings match no case and leave both targetValue and targetId at their
        // defaults.
        switch (item.type) {
            case "HOME_POPUP_JUMP_TO_APPSTORE":
                item.targetValue = rids.getString("url");
                break;
            case "HOME_POPUP_JUMP_TO_COURSE_DETAIL":
                item.targetId = rids.getLong("course_id");
                break;
            case "HOME_POPUP_JUMP_TO_URL":
                item.targetValue = rids.getString("url");
                break;
            case "HOME_POPUP_JUMP_TO_WORKOUT_PLAN":
                item.targetId = rids.getLong("course_group_id");
                break;
            case "HOME_BANNER_JUMP_TO_SERIAL_CODE":
                item.targetValue = rids.getString("serial_code");
                break;
            case "HOME_POPUP_JUMP_TO_CATEGORY":
                item.targetId = rids.getLong("category_id");
                break;
        }
        return item;
    }

    /**
     * Reuses PopupItem as a plain search-result holder. The "url" of each result goes into
     * targetValue.
     */
    public static ArrayList parseSearchResults(JsonObjectWrapper rids) {
        ArrayList result = new ArrayList();
        JsonArray ja = rids.getArray("result");
        for (int i = 0; i != ja.size(); ++i) {
            PopupItem item= new PopupItem();
            JsonObjectWrapper jo = ja.getObject(i);
            item.id = jo.getInt("id");
            item.type = jo.getString("type");
            item.image = jo.getString("image");
            item.title = jo.getString("title");
            item.targetValue = jo.getString("url");
            result.add(item);
        }
        return result;
    }

    /**
     * interval selects the array "results" or "purchased_course". If the array is absent, the list
     * is empty. Each course_id is stored as a boxed Long.
     */
    public static ArrayList parseCourseIds(JsonObjectWrapper rids, boolean interval) {
        JsonArray courseIds = rids.getArray(interval ? "results" : "purchased_course");
        ArrayList result = new ArrayList();
        if (courseIds != null) {
            for (int i = 0; i != courseIds.size(); ++i) {
                JsonObjectWrapper jo = courseIds.getObject(i);
                result.add(jo.getLong("course_id"));
            }
        }
        return result;
    }

    /**
     * An empty or null string returns an empty list without parsing. Otherwise result must be a
     * JSON array of objects holding knowledge_id.
     */
    public static ArrayList parseKnowledgeIds(String result) {
        ArrayList list = new ArrayList();
        if (TextUtils.isEmpty(result)) {
            return list;
        }
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            list.add(jo.getLong("knowledge_id"));
        }
        return list;
    }

    /**
     * Always returns exactly 6 entries. Slots 0 to 2 hold up to three hot coin courses and slots 3
     * to 5 up to three hot free courses. Slots with no matching entry stay as freshly constructed
     * RankingCourse objects, so callers see blank rather than null entries.
     */
    public static RankingCourse[] parseHotCourses(JsonObjectWrapper rids) {
        RankingCourse[] list = new RankingCourse[6];
        for (int i = 0; i != list.length; ++i) {
            list[i] = new RankingCourse();
        }
        JsonArray ja = rids.getArray("hot_coin_courses");
        for (int i = 0; i != ja.size(); ++i) {
            // Entries past the third are ignored, so each group stays inside its three slots. With
            // 5 coin courses, only indices 0 to 2 are read.
            if (i == 3) {
                break;
            }
            JsonObjectWrapper jo = ja.getObject(i);
            list[i].id = jo.getLong("course_id");
            list[i].name = jo.getString("course_name");
            list[i].note = jo.getString("primary_category_name");
        }
        ja = rids.getArray("hot_free_courses");
        for (int i = 0; i != ja.size(); ++i) {
            if (i == 3) {
                break;
            }
            JsonObjectWrapper jo = ja.getObject(i);
            // Free courses are shifted by 3. Free entry 1 lands in slot 4.
            list[i + 3].id = jo.getLong("course_id");
            list[i + 3].name = jo.getString("course_name");
            list[i + 3].note = jo.getString("primary_category_name");
        }
        return list;
    }

    /**
     * Parses a raw JSON array of courses. Each course gets a DownloadItem built from its banner
     * URL.
     */
    public static ArrayList parseCourseList(String result) {
        ArrayList list = new ArrayList();
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            CourseItem item = new CourseItem();
            item.id = jo.getLong("course_id");
            item.name = jo.getString("course_name");
            item.banner = jo.getString("course_banner");
            item.firstSectionTime = jo.getInt("first_section_time");
            item.firstSectionCalorie = jo.getInt("first_section_calorie");
            item.level = jo.getString("level");
            item.coin = jo.getInt("coin");
            item.primaryCategoryId = jo.getLong("primary_category_id");
            item.primaryCategoryName = jo.getString("primary_category_name");
            item.download = new DownloadItem(item.banner, true);
            list.add(item);
        }
        return list;
    }

    /**
     * Maps "results" to Reminder objects. startDate, endDate and localTime arrive as doubles and
     * are truncated to long. repeatType is fixed at 1. createdTime is the caller's lastCheckTime,
     * not a server field.
     */
    public static ArrayList parseCourseSchedules(JsonObjectWrapper rids, long lastCheckTime) {
        ArrayList schedules= new ArrayList();
        JsonArray results = rids.getArray("results");
        for (int i = 0; i != results.size(); ++i) {
            Reminder r = new Reminder();
            JsonObjectWrapper jo = results.getObject(i);
            r.remoteId = jo.getLong("id");
            r.courseIds = jo.getString("course_ids");
            r.startDate = (long)jo.getDouble("start_date");
            r.endDate = (long)jo.getDouble("end_date");
            r.weeks = jo.getLong("weeks");
            r.time = jo.getLong("event_time");
            r.localTime = (long)jo.getDouble("local_time");
            r.active = jo.getInt("is_active") == 1;
            r.noticeTime = jo.getInt("notice_time");
            r.repeatType = 1;
            r.uuid = jo.getString("uuid");
            r.createdTime = lastCheckTime;
            // deleted and is_active are 0/1 integers turned into booleans. Any value other than 1
            // counts as false.
            r.deleted = (jo.getInt("deleted") == 1);
            r.groupId = jo.getLong("group_id");
            schedules.add(r);
        }
        return schedules;
    }

    /**
     * Maps run sync results to RunRecord. sync is set to 1 and the caller's query window is copied
     * into fromTime and toTime on every record.
     */
    public static ArrayList parseRunRecords(JsonObjectWrapper rids, long startTime, long endTime) {
        ArrayList records= new ArrayList();
        JsonArray results = rids.getArray("results");
        for (int i = 0; i != results.size(); ++i) {
            RunRecord r = new RunRecord();
            JsonObjectWrapper jo = results.getObject(i);
            r.runId = jo.getLong("run_id");
            r.remoteId = jo.getLong("id");
            // The uuid is trimmed so that surrounding whitespace from the server does not break
            // matching against local records.
            r.uuid = jo.getString("uuid").trim();
            r.missionType = jo.getInt("mission_type");
            r.missionValue = jo.getFloat("mission_value");
            r.startTime = (long)jo.getDouble("start_time");
            r.endTime = (long)jo.getDouble("end_time");
            r.runTime = jo.getFloat("run_time");
            r.timeIntervalSinceStart = jo.getFloat("time_interval_since_start");
            r.distance = jo.getFloat("distance");
            r.badDistance = jo.getFloat("bad_distance");
            r.pace = jo.getString("pace");
            r.calorie = jo.getFloat("calorie");
            r.sync = 1;
            r.fromTime = startTime;
            r.toTime = endTime;
            r.localTime = (long)jo.getDouble("local_time");
            r.finish = jo.getInt("finish") == 1;
            records.add(r);
        }
        return records;
    }

    /**
     * Joins the array's strings with commas and no trailing separator. ["3","7","9"] gives
     * "3,7,9", one element gives just that element, and an empty array gives "".
     */
    public static String joinIds(JsonArray ja) {
        StringBuilder sb = new StringBuilder();
        if (ja.size() != 0) {
            for (int i = 0; i != ja.size() - 1; ++i) {
                sb.append(ja.getString(i));
                sb.append(",");
            }
            sb.append(ja.getString(ja.size() - 1));
        }
        return sb.toString();
    }

    /**
     * ids works as an in-out counter pair: index 1 collects follower counts and index 0 the other
     * list, so the caller must pass an array of at least two elements.
     */
    public static ArrayList parseUserList(JsonArray ja, int[] ids, boolean follower) {
        ArrayList list = new ArrayList();

        // The counter grows by the raw array size before filtering. Null entries skipped in the
        // loop are still counted.
        ids[follower ? 1 : 0] += ja.size();
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            if (jo != null) {
                LevelIconUtil item = new LevelIconUtil();
                item.userId = jo.getLong("user_id");
                item.nickName = jo.getString("nick_name");
                item.avatar = jo.getString("avatar");
                item.role = jo.getInt("role");
                int workoutLevel = jo.getInt("workout_level");
                int runningLevel = jo.getInt("running_level");
                // Same signed level encoding as for moments: a workout level wins ties, otherwise
                // the running level is stored negated.
                item.level = workoutLevel >= runningLevel ? workoutLevel : -runningLevel;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Reads the coin amount and store product id for each entry of "android_iap_coin_product_ids",
     * keeping server order.
     */
    public static ArrayList parseIapCoinProducts(JsonObjectWrapper rids) {
        ArrayList iapCoinProducts = new ArrayList();
        JsonArray coinProducts = rids.getArray("android_iap_coin_product_ids");
        for (int i = 0; i != coinProducts.size(); ++i) {
            JsonObjectWrapper jo = coinProducts.getObject(i);
            IapCoinProduct product = new IapCoinProduct();
            product.coin = jo.getInt("coin");
            product.productId = jo.getString("product_id");
            iapCoinProducts.add(product);
        }
        return iapCoinProducts;
    }

    /**
     * Reads the nested user_info object into a UserProfile. The server's "role" becomes userType
     * and topic_count becomes momentCount. Both levels are kept separately here rather than folded
     * into one signed value.
     */
    public static UserProfile parseUserProfile(JsonObjectWrapper rids) {
        JsonObjectWrapper profiles = rids.getObject("user_info");
        UserProfile profile = new UserProfile();
        profile.userId = profiles.getLong("user_id");
        profile.userName = profiles.getString("nick_name");
        profile.gender = profiles.getInt("gender");
        profile.avatarUrl = profiles.getString("avatar");
        profile.introduction = profiles.getString("self_introduction");
        profile.momentCount = profiles.getInt("topic_count");
        profile.followCount = profiles.getInt("follow_count");
        profile.followerCount = profiles.getInt("follower_count");
        profile.userType = profiles.getInt("role");
        profile.backImage = profiles.getString("bg_image");
        profile.workoutLevel = profiles.getInt("workout_level");
        profile.runningLevel = profiles.getInt("running_level");
        return profile;
    }

    /**
     * group_id is stored as planId. Each entry also supplies a name and image.
     */
    public static ArrayList parseGroupList(String result) {
        JsonArray ja = JsonParser.parseArray(result);
        ArrayList groups = new ArrayList();
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            CourseGroup g = new CourseGroup();
            g.planId = jo.getLong("group_id");
            g.groupName = jo.getString("group_name");
            g.groupImage = jo.getString("group_image");
            groups.add(g);
        }
        return groups;
    }

    /**
     * Parses a raw JSON array of exercise actions. The action_desc_json text is kept as a string
     * in descJson rather than parsed here.
     */
    public static ArrayList parseActionList(String result) {
        ArrayList items = new ArrayList();
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i < ja.size(); ++i) {
            JsonObjectWrapper json = ja.getObject(i);
            ActionItem item = new ActionItem();
            item.name = json.getString("action_name");
            item.smallImage = json.getString("small_image");
            item.actionId = json.getLong("action_id");
            item.videoSlowMotion = json.getString("video_slow_motion");
            item.descJson = json.getString("action_desc_json");
            items.add(item);
        }
        return items;
    }

    /**
     * Maps each config_name to its size. If a name repeats, the later entry overwrites the earlier
     * one.
     */
    public static HashMap parseConfigSizeMap(String result) {
      JsonArray contryArray =  JsonParser.parseArray(result);
      HashMap<String, Integer> configSizeMap = new HashMap<>();
      for (int i = 0; i != contryArray.size(); ++i) {
            JsonObjectWrapper JsonObjectWrapper = contryArray.getObject(i);
            String configName = JsonObjectWrapper.getString("config_name");
            int size = JsonObjectWrapper.getInt("size");
            configSizeMap.put(configName, size);
      }
      return configSizeMap;
    }

    /**
     * Collects the config_name of every entry in array order, duplicates included.
     */
    public static ArrayList parseConfigNames(String result) {
        JsonArray arr = JsonParser.parseArray(result);
        ArrayList list = new ArrayList();
        for (int i = 0; i != arr.size(); ++i) {
            JsonObjectWrapper jo = arr.getObject(i);
            list.add(jo.getString("config_name"));
        }
        return list;
    }

    /**
     * Scans "thirdparty" for the first entry whose access_type is 1 and returns (true, its
     * access_user_id). If none matches, including when the array is empty, it returns (false,
     * null).
     */
    public static Pair parseThirdPartyAccess(JsonObjectWrapper rids) {
        JsonArray knownThirdParties = rids.getArray("thirdparty");
        Pair<Boolean, String> x = null;
        for (int i = 0; i != knownThirdParties.size(); ++i) {
            JsonObjectWrapper jo = knownThirdParties.getObject(i);
            int accessType = jo.getInt("access_type");
            if (accessType == 1) {
                x = new Pair<>(true, jo.getString("access_user_id"));
                break;
            }
        }
        if (x == null) {
            x = new Pair<>(false, null);
        }
        return x;
    }

    public static ArrayList parsePartList(String result) {
        ArrayList parts = new ArrayList();
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i < ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            BodyPartItem item = new BodyPartItem();
            item.partId = jo.getLong("part_id");
            item.partName = jo.getString("part_name");
            item.partImage = jo.getString("part_image");
            parts.add(item);
        }
        return parts;
    }

    /**
     * Builds the category list with nested courses. When the premium check says access is
     * restricted, courses not flagged subscribe_avaliable are left out. A category whose course
     * list ends up empty is dropped entirely.
     */
    public static ArrayList parseCategoryList(String result, Context context) {
        JsonArray ja = JsonParser.parseArray(result);
        ArrayList list = new ArrayList();
        JsonObjectWrapper jo, jr;
        CategoryItem c;
        CourseItem item;

        boolean restricted = UserProfile.isPremiumRequired(context);
        for (int i = 0; i != ja.size(); ++i) {
            c = new CategoryItem();
            jo = ja.getObject(i);
            c.id = jo.getLong("category_id");
            c.name = jo.getString("category_name");
            c.courseCount = jo.getInt("course_count");
            c.banner = jo.getString("category_banner");
            c.bannerHd = jo.getString("category_banner_hd");
            // When the HD banner is missing or empty, the normal banner URL is used for it too.
            if (TextUtils.isEmpty(c.bannerHd)) {
                c.bannerHd = c.banner;
            }
            JsonArray courses = jo.getArray("courses");
            if (courses != null) {
                for (int j = 0; j != courses.size(); ++j) {
                    jr = courses.getObject(j);
                    boolean avaliable = jr.getInt("subscribe_avaliable") == 1;
                    if (!avaliable && restricted) continue;

                    item = new CourseItem();
                    item.id = jr.getLong("course_id");
                    item.name = jr.getString("course_name");
                    item.banner = jr.getString("course_banner");
                    item.firstSectionTime = jr.getInt("first_section_time");
                    item.firstSectionCalorie = jr.getInt("first_section_calorie");
                    item.level = jr.getString("level");
                    item.coin = jr.getInt("coin");
                    // The star value is doubled and truncated, so 3.7 stars becomes 7 and 4.5
                    // becomes 9, a half-star scale held in an int.
                    item.stars = (int) (jr.getFloat("star") * 2);
                    JsonArray parts = jr.getArray("part_ids");
                    if (parts != null) {
                        for (int k = 0; k != parts.size(); ++k) {
                            // part_ids is optional; when it is absent, partIds keeps whatever the
                            // new CourseItem started with.
                            item.partIds.add(parts.getLong(k));
                        }
                    }
                    item.primaryCategoryId = jr.getLong("primary_category_id");
                    item.primaryCategoryName = jr.getString("primary_category_name");
                    // Keep this order: url is set first, then parseNameFromUrl() is called, and
                    // only afterwards is localPath built from getFullName().
                    item.download.url = item.banner;
                    item.download.parseNameFromUrl();
                    item.download.type = 3;
                    item.download.localPath = FileUtils.getImageDir() + item.download.getFullName();
                    item.subscribable = avaliable;
                    item.firetvTrial = jr.getInt("firetv_trial");
                    c.courses.add(item);
                }
            }
            if (c.courses.size() == 0) continue;
            list.add(c);
        }
        return list;
    }

    /**
     * Returns the name of the first category whose id matches, or "" when the input is empty or no
     * id matches.
     */
    public static String findCategoryName(String result, long categoryId) {
        if (TextUtils.isEmpty(result)) return "";
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper c = ja.getObject(i);
            if (c.getLong("category_id") == categoryId) {
                return c.getString("category_name");
            }
        }
        return "";
    }

    /**
     * Parses a raw JSON array of banners with the same per-type key mapping as parseBannerList.
     * Entries of types other than 1 to 4 are skipped.
     */
    public static ArrayList parseBannerItems(String result) {
        JsonArray ja = JsonParser.parseArray(result);
        ArrayList items = new ArrayList();
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            BannerItem item = new BannerItem();
            item.type = jo.getInt("type");
            item.bannerId = jo.getLong("banner_id");
            switch (item.type) {
                case 1:
                    item.targetId = jo.getInt("course_id");
                    item.title = jo.getString("course_name");
                    item.image = jo.getString("banner_image_new");
                    break;
                case 2:
                    item.targetId = jo.getInt("category_id");
                    item.title = jo.getString("category_name");
                    item.image = jo.getString("category_banner_new");
                    break;
                case 3:
                    item.targetId = 0;
                    item.title = jo.getString("url_title");
                    item.image = jo.getString("url_banner_new");
                    item.url = jo.getString("url");
                    break;
                case 4:
                    item.targetId = 0;
                    item.title = jo.getString("app_name");
                    item.image = jo.getString("store_banner_new");
                    item.googlePlayUrl = jo.getString("googleplay_url");
                    break;
                default: continue;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Merges two histories into one list without sorting: all charge entries first, carrying the
     * server's payment_type, then all purchase entries.
     */
    public static ArrayList parseCoinHistory(JsonObjectWrapper rids) {
        ArrayList list = new ArrayList();
        JsonArray chargeHistory = rids.getArray("charge_history");
        for (int i = 0; i != chargeHistory.size(); ++i) {
            JsonObjectWrapper jo = chargeHistory.getObject(i);
            CoinHistoryItem c = new CoinHistoryItem();
            c.type = jo.getInt("payment_type");
            c.coin = jo.getInt("coin");
            c.created = jo.getLong("created");
            c.orderId = jo.getString("order_id");
            list.add(c);
        }
        JsonArray purchaseHistory = rids.getArray("purchase_history");
        for (int i = 0; i != purchaseHistory.size(); ++i) {
            JsonObjectWrapper jo = purchaseHistory.getObject(i);
            CoinHistoryItem c = new CoinHistoryItem();
            // Purchases are forced to type 2 and carry the course they bought instead of an order
            // id.
            c.type = 2;
            c.coin = jo.getInt("coin");
            c.created = jo.getLong("created");
            c.courseId = jo.getInt("course_id");
            list.add(c);
        }
        return list;
    }

    /**
     * Builds comments from "comments". The author comes from user_info and the person replied to
     * from reply_user_info. Either may be absent, leaving those fields at their defaults.
     */
    public static ArrayList parseCommentList(JsonObjectWrapper rids) {
        JsonArray comments = rids.getArray("comments");
        ArrayList list = new ArrayList();
        for (int i = 0; i != comments.size(); ++i) {
            JsonObjectWrapper jo = comments.getObject(i);
            Comment comment = new Comment();
            comment.id = jo.getLong("comment_id");
            comment.momentId = jo.getLong("topic_id");
            comment.content = jo.getString("comment_content");
            comment.permission = jo.getInt("comment_permission");
            // created_utime is in seconds and is converted to milliseconds.
            comment.createTimestamp = jo.getLong("created_utime") * 1000;
            JsonObjectWrapper commentJo = jo.getObject("user_info");
            if (commentJo != null) {
                comment.userId = commentJo.getLong("user_id");
                comment.nickName = commentJo.getString("nick_name");
                comment.avatar = commentJo.getString("avatar");
                comment.role = commentJo.getInt("role");
            }
            JsonObjectWrapper replyJo = jo.getObject("reply_user_info");
            if (replyJo != null) {
                comment.replyId = replyJo.getLong("user_id");
                comment.replyName = replyJo.getString("nick_name");
            }
            list.add(comment);
        }
        return list;
    }

    /**
     * Builds an ordered map from section tag to section content. The first pass turns each
     * "list_sort" entry into a MediaTag. The second pass fills the map, which keeps list_sort
     * order because it is a LinkedHashMap.
     */
    public static LinkedHashMap parseListSortSections(JsonObjectWrapper rids) {
        LinkedHashMap sections = new LinkedHashMap();
        ArrayList mediaTags = new ArrayList();
        JsonArray listSorts = rids.getArray("list_sort");
        for (int i = 0; i != listSorts.size(); ++i) {
            MediaTag tag = new MediaTag();
            JsonObjectWrapper jo = listSorts.getObject(i);
            String type = jo.getString("type");
            // "article" maps to 2 and "banner" to 1. Every other type string maps to 0.
            switch (type) {
                case "article":
                    tag.type = 2;
                    break;
                case "banner":
                    tag.type = 1;
                    break;
                default:
                    tag.type = 0;
            }
            tag.key = jo.getString("key");
            tag.name = jo.getString("name");
            mediaTags.add(tag);
        }
        for (int i = 0; i != mediaTags.size(); ++i) {
            MediaTag tag = (MediaTag) mediaTags.get(i);
            switch (tag.type) {
                case 2:
                    ArrayList items = new ArrayList();
                    // An article section's data sits under its own key in rids, in that object's
                    // "curations" array.
                    JsonObjectWrapper jo = rids.getObject(tag.key);
                    JsonArray articles = jo.getArray("curations");
                    for (int j = 0; j != articles.size(); ++j) {
                        JsonObjectWrapper jr = articles.getObject(j);
                        ContentItem item = new ContentItem();
                        item.id = jr.getLong("id");
                        item.title = jr.getString("title");
                        item.url = jr.getString("url");
                        item.thumbnail = jr.getString("thumbnail");
                        items.add(item);
                    }
                    sections.put(tag, items);
                    break;
                case 1:
                    // A banner section does not use its key. It always reparses the shared
                    // "new_banners" string, so two banner tags would get two separate lists with
                    // the same content.
                    ArrayList banners = parseBannerList(rids, true);
                    sections.put(tag, banners);
                    break;
                case 0:
                    // Other sections are kept as keys with a null value, so callers must handle
                    // null lists.
                    sections.put(tag, null);
                    break;
                default:
                    break;
            }
        }
        return sections;
    }

    /**
     * The course array arrives as a JSON string under "courses" and is parsed again. With the
     * premium restriction on, courses not flagged subscribe_avaliable are skipped.
     */
    public static ArrayList parseSubscribableCourses(JsonObjectWrapper rids, Context context) {
        ArrayList courses = new ArrayList();
        String json = rids.getString("courses");
        JsonArray ja = JsonParser.parseArray(json);
        boolean restricted = UserProfile.isPremiumRequired(context);
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            boolean avaliable = jo.getInt("subscribe_avaliable") == 1;
            if (!avaliable && restricted) continue;

            CourseItem item = new CourseItem();
            item.name = jo.getString("name");
            item.banner = jo.getString("banner_image");
            item.id = jo.getLong("course_id");
            item.level = jo.getString("level");
            item.firstSectionCalorie = jo.getInt("first_section_calorie");
            item.firstSectionTime = jo.getInt("first_section_time");
            item.coin = jo.getInt("coin");
            item.primaryCategoryId= jo.getLong("primary_category_id");
            item.primaryCategoryName = jo.getString("primary_category_name");
            item.download = new DownloadItem(item.banner, true);
            item.subscribable = avaliable;
            item.firetvTrial = jo.getInt("firetv_trial");
            courses.add(item);
        }
        // Side effect: stores has_next in the static CourseListActivity.needsRefresh, so the
        // activity can see whether the server has more pages.
        CourseListActivity.needsRefresh = rids.getBoolean("has_next");
        return courses;
    }

    /**
     * Returns null for an empty array. Otherwise only the first banner is mapped. A type outside 1
     * to 4 still returns an item, holding just type and bannerId.
     */
    public static BannerItem parseFirstBanner(String result) {
        JsonArray ja = JsonParser.parseArray(result);
        if (ja.size() == 0) {
            return null;
        }
        JsonObjectWrapper jo = ja.getObject(0);
        BannerItem item = new BannerItem();
        item.type = jo.getInt("type");
        item.bannerId = jo.getLong("banner_id");
        switch (item.type) {
            case 1:
                item.targetId = jo.getInt("course_id");
                item.title = jo.getString("course_name");
                item.image = jo.getString("banner_image_new");
                break;
            case 2:
                item.targetId = jo.getInt("category_id");
                item.title = jo.getString("category_name");
                item.image = jo.getString("category_banner_new");
                break;
            case 3:
                item.targetId = 0;
                item.title = jo.getString("url_title");
                item.image = jo.getString("url_banner_new");
                item.url = jo.getString("url");
                break;
            case 4:
                item.targetId = 0;
                item.title = jo.getString("app_name");
                item.image = jo.getString("store_banner_new");
                item.googlePlayUrl = jo.getString("googleplay_url");
                break;
        }
        return item;
    }

    /**
     * Maps section sync results to CourseLog records, stamping sync = 1 and the caller's query
     * window on each.
     */
    public static ArrayList parseSectionRecords(JsonObjectWrapper rids, long startTime, long endTime) {
        ArrayList records= new ArrayList();
        JsonArray results = rids.getArray("results");
        for (int i = 0; i != results.size(); ++i) {
            CourseLog r = new CourseLog();
            JsonObjectWrapper jo = results.getObject(i);
            r.courseId = jo.getLong("course_id");
            r.uuid = jo.getString("uuid").trim();
            r.sectionId = jo.getLong("section_id");
            r.completePercent = jo.getInt("complete");
            r.totalTime = jo.getInt("total_time");
            r.feel = jo.getInt("feedback");
            r.photoCount = jo.getInt("photo_count");
            // local_time is truncated to whole seconds before scaling, so 1.9 becomes 1000 ms.
            // parseCourseLogs instead keeps the fraction, giving 1900.
            r.endTime = ((Double) jo.getDouble("local_time")).longValue() * 1000;
            r.calorie = jo.getInt("calorie");
            r.recordId = jo.getLong("id");
            r.sync = 1;
            r.fromTime = startTime;
            r.toTime = endTime;
            // A section counts as finished only at exactly 100 percent.
            r.finished = r.completePercent == 100;
            records.add(r);
        }
        return records;
    }

    /**
     * Reads the coin amount and expiry date of each entry of "expiring_coin_30days". expire_date
     * is kept as the server's string.
     */
    public static ArrayList parseExpiringCoins(JsonObjectWrapper rids) {
        ArrayList coins = new ArrayList();
        JsonArray ja = rids.getArray("expiring_coin_30days");
        for (int i = 0; i != ja.size(); ++i) {
            ExpiringCoinItem item = new ExpiringCoinItem();
            JsonObjectWrapper jsonData = ja.getObject(i);
            item.coin = jsonData.getInt("coin");
            item.expireDate = jsonData.getString("expire_date");
            coins.add(item);
        }
        return coins;
    }

    /**
     * Merges course logs (type 0) and running logs (type 1) into one list in descending time order
     * using insertion: each item goes in front of the first entry with a smaller timeMillis.
     */
    public static ArrayList parseCourseLogs(JsonObjectWrapper rids) {
        ArrayList logs = new ArrayList();
        JsonArray courseLog = rids.getArray("course_log");
        for (int i = 0; i != courseLog.size(); ++i) {
            JsonObjectWrapper jo = courseLog.getObject(i);
            CourseLogItem item = new CourseLogItem();
            item.id = jo.getLong("id");
            item.courseId = jo.getLong("course_id");
            item.type = 0;
            item.timeMillis = (long) (jo.getDouble("local_time") * 1000);
            item.userId = jo.getString("access_user_id");
            // When no existing entry is older, the loop inserts nothing and the contains check
            // appends the item at the end. Entries with equal times therefore keep arrival order.
            // For example, inserting 5000 into [9000, 3000] gives [9000, 5000, 3000].
            if (logs.size() != 0) {
                for (int j = 0; j != logs.size(); ++j) {
                    if (item.timeMillis > ((CourseLogItem)logs.get(j)).timeMillis) {
                        logs.add(j, item);
                        break;
                    }
                }
                if (!logs.contains(item)) {
                    logs.add(item);
                }
            } else {
                logs.add(item);
            }
        }
        JsonArray runningLog = rids.getArray("running_log");
        for (int i = 0; i != runningLog.size(); ++i) {
            JsonObjectWrapper jo = runningLog.getObject(i);
            CourseLogItem item = new CourseLogItem();
            item.id = jo.getLong("id");
            item.type = 1;
            // The fractional seconds are kept: a local_time of 1.9 becomes 1900 ms.
            item.timeMillis = (long) (jo.getDouble("local_time") * 1000);
            item.userId = jo.getString("access_user_id");
            item.distance = jo.getFloat("distance");
            if (logs.size() != 0) {
                for (int j = 0; j != logs.size(); ++j) {
                    if (item.timeMillis > ((CourseLogItem)logs.get(j)).timeMillis) {
                        logs.add(j, item);
                        break;
                    }
                }
                if (!logs.contains(item)) {
                    logs.add(item);
                }
            } else {
                logs.add(item);
            }
        }
        return logs;
    }

    /**
     * Copies the strings of "hash_tags" in order. A missing array gives an empty list.
     */
    public static ArrayList parseHashTags(JsonObjectWrapper rids) {
        ArrayList hashTags = new ArrayList();
        JsonArray ja = rids.getArray("hash_tags");
        if (ja != null) {
            for (int i = 0; i != ja.size(); ++i) {
                hashTags.add(ja.getString(i));
            }
        }
        return hashTags;
    }


    /**
     * Returns a Pair of (weight records, server_time string). Each record reuses ExerciseRecord:
     * weight holds the weight, and durationMillis holds the user_date day as epoch milliseconds.
     */
    public static Pair parseWeightRecords(JsonObjectWrapper rids) {
        ArrayList records = new ArrayList();
        JsonArray results = rids.getArray("results");
        // The pattern is parsed in the device's default time zone, so "2020-01-02" becomes local
        // midnight of that day.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i != results.size(); ++i) {
            try {
                ExerciseRecord record = new ExerciseRecord();
                JsonObjectWrapper jo = results.getObject(i);
                // reps, sets and intensity are fixed values here and are not read from the
                // response.
                record.reps = 1;
                record.sets = 2;
                record.weight = jo.getFloat("weight");
                record.durationMillis = format.parse(jo.getString("user_date")).getTime();
                record.intensity = 1;
                records.add(record);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String serverTime = rids.getString("server_time");
        return new Pair(records, serverTime);
    }

    /**
     * Maps "results" to CourseRecord objects. The deleted flag is kept as the raw integer,
     * syncState is set to 1, and timestamp is the device clock at parse time.
     */
    public static ArrayList parseDeletedCourses(JsonObjectWrapper rids) {
        ArrayList courses = new ArrayList();
        JsonArray results = rids.getArray("results");
        for (int i = 0; i != results.size(); ++i) {
            CourseRecord r = new CourseRecord();
            JsonObjectWrapper jo = results.getObject(i);
            r.courseId = jo.getLong("course_id");
            r.deleted = jo.getInt("deleted");
            r.syncState = 1;
            r.timestamp = System.currentTimeMillis();
            courses.add(r);
        }
        return courses;
    }

    /**
     * Key -1 always holds the localized "all" tab label, even for empty input. The server
     * categories follow under their own ids; one with id -1 would replace that label.
     */
    public static SparseArray parseKnowledgeCategories(Context context, String result) {
        SparseArray categories = new SparseArray();
        categories.put(-1, context.getString(StringResourceIds.knowledge_tab_all));
        if (TextUtils.isEmpty(result)) {
            return categories;
        }
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            categories.put(jo.getInt("knowledge_category_id"), jo.getString("knowledge_category_name"));
        }
        return categories;
    }

    /**
     * Expects result to be a single JSON object, not an array, and reads id, coin cost, title and
     * content from it.
     */
    public static KnowledgeItem parseKnowledgeDetail(String result) {
        KnowledgeItem item = new KnowledgeItem();
        JsonObjectWrapper jsonDetail = JsonParser.parse(result);
        item.id = jsonDetail.getLong("knowledge_id");
        item.coin = jsonDetail.getInt("coin");
        item.title = jsonDetail.getString("title");
        item.content = jsonDetail.getString("content");
        return item;
    }

    /**
     * List entries carry only id, title and coin. Content comes from parseKnowledgeDetail.
     */
    public static ArrayList parseKnowledgeList(String result) {
        JsonArray ja = JsonParser.parseArray(result);
        ArrayList items = new ArrayList();

        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jsonKnowledge = ja.getObject(i);
            KnowledgeItem item = new KnowledgeItem();
            item.id = jsonKnowledge.getLong("knowledge_id");
            item.title = jsonKnowledge.getString("title");
            item.coin = jsonKnowledge.getInt("coin");
            items.add(item);
        }
        return items;
    }

    /**
     * Reuses ExerciseSummary fields as a generic holder. sets holds the level number, reps holds
     * the level's threshold (fitness_time for workout, running_distance otherwise), durationSec
     * holds the coin reward, and note holds the level image.
     */
    public static ArrayList parseLevelList(String result, boolean workout) {
        ArrayList levels = new ArrayList();
        if (TextUtils.isEmpty(result)) {
            return levels;
        }
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            ExerciseSummary item = new ExerciseSummary();
            item.sets = jo.getInt("level");
            item.reps = jo.getInt(workout ? "fitness_time" : "running_distance");
            item.durationSec = jo.getInt("coin");
            item.note = jo.getString("level_image");
            levels.add(item);
        }
        return levels;
    }

    /**
     * An empty or null input gives an empty array. Otherwise the array has one coin value per
     * entry, in order.
     */
    public static int[] parseCoinArray(String result) {
        if (TextUtils.isEmpty(result)) {
            return new int[0];
        }
        JsonArray ja = JsonParser.parseArray(result);
        int[] coins = new int[ja.size()];
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            coins[i] = jo.getInt("coin");
        }
        return coins;
    }

    /**
     * Maps page to name in server order. A repeated page keeps its first position but takes the
     * later name.
     */
    public static LinkedHashMap parsePageNameMap(String result) {
        LinkedHashMap items = new LinkedHashMap();
        JsonArray ja = JsonParser.parseArray(result);
        for (int i = 0; i != ja.size(); ++i) {
            JsonObjectWrapper jo = ja.getObject(i);
            items.put(jo.getString("page"), jo.getString("name"));
        }
        return items;
    }

    /**
     * Parses the single "topic" object with the same mapping as parseTopicList. Unlike the list
     * version, a missing user_info only leaves the author fields empty; the topic itself is still
     * filled and returned.
     */
    public static Moment parseTopic(JsonObjectWrapper rids) {
        JsonObjectWrapper jo = rids.getObject("topic");
        Moment item = new Moment();
        JsonObjectWrapper json = jo.getObject("user_info");
        if (json != null) {
            item.userId = json.getLong("user_id");
            item.nickName = json.getString("nick_name");
            item.avatar = json.getString("avatar");
            item.role = json.getInt("role");
            int workoutLevel = json.getInt("workout_level");
            int runningLevel = json.getInt("running_level");
            // The levels are folded into one signed value: workout wins ties, otherwise the
            // running level is stored negated.
            item.userLevel = workoutLevel >= runningLevel ? workoutLevel : -runningLevel;
        }
        // 运动圈内容
        item.serverId = jo.getLong("topic_id");
        item.type = jo.getInt("topic_type");
        item.content = jo.getString("topic_content");
        item.permission = jo.getInt("topic_permission");

        // 课程或跑步摘要
        item.time = jo.getInt("course_time");
        // A non-zero course_time marks a course workout. Otherwise running_time is read, and
        // running details are taken only when it is non-zero.
        if (item.time == 0) {
            // 跑步
            item.time = jo.getInt("running_time");
            if (item.time != 0) {
                item.calorie = jo.getInt("running_calorie");
                item.distance = jo.getFloat("running_distance");
                item.pace = jo.getString("running_pace");
            }
        } else {
            // 跟练
            item.courseId = jo.getLong("course_id");
            item.calorie = jo.getInt("course_calorie");
            item.courseCount = jo.getInt("course_count");
            item.courseName = jo.getString("course_name");
        }

        // 点赞,评论数目
        item.likeCount = jo.getInt("like_count");
        item.commentCount = jo.getInt("comment_count");

        // 图片
        int photoCount = jo.getInt("photo_count");
        if (photoCount != 0) {
            JsonArray photos = jo.getArray("photos");
            for (int j = 0; j != photos.size(); ++j) {
                JsonObjectWrapper photo = photos.getObject(j);
                item.images.add(photo.getString("url"));
                int width = photo.getInt("resource_width");
                int height = photo.getInt("resource_height");
                float ratio = 1;
                if (width != 0 && height != 0) {
                    // The ratio is height over width, defaulting to 1 when either dimension is 0.
                    ratio = (float) height / (float) width;
                }
                item.imageRatios.add(ratio);
            }
        }
        // 视频
        int videoCount = jo.getInt("video_count");
        if (videoCount != 0) {
            JsonArray videos = jo.getArray("videos");
            if (videos != null && videos.size() != 0) {
                JsonObjectWrapper video = videos.getObject(0);
                if (video != null) {
                    item.video = video.getString("url");
                    int width = video.getInt("resource_width");
                    int height = video.getInt("resource_height");
                    // The video ratio is capped at 1, so portrait clips are shown no taller than
                    // square. A zero dimension leaves ratio at its default.
                    if (width != 0 && height != 0) {
                        item.ratio = (float) height / (float) width;
                        if (item.ratio > 1) {
                            item.ratio = 1;
                        }
                    }
                }
            }
        }
        // 位置信息
        item.posStr = jo.getString("pos_desc");
        item.posLatitude = jo.getDouble("pos_la");
        item.posLongitude = jo.getDouble("pos_lo");
        item.createTimestamp = jo.getLong("created_utime") * 1000L;
        // onLoaded is called last so that it sees every field set above.
        item.onLoaded();
        return item;
    }
}
