/*
 * Static helpers for a fitness app: bit-flag tests, parsing of key=value jump strings and course
 * or plan JSON into model objects, Android queries for screen, keyboard, network and package info,
 * calendar arithmetic, and clock-style time formatting. The class is abstract and holds no fields,
 * so every method works only from its arguments, the current clock and the platform services it
 * reaches through a Context. The parsers build fresh model objects on each call and fill them
 * field by field. The date helpers use the device's default time zone and locale through Calendar
 * and SimpleDateFormat.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class NetworkUtils {

    /**
     * True only when every bit set in flag is also set in flags, so a flag of 0 always matches and
     * a multi-bit flag needs all its bits.
     */
    public static boolean hasFlag(int flags, int flag)
    {
        return (flags & flag) == flag;
    }
    public static boolean hasFlag(long flags, long flag)
    {
        return  (flags & flag) == flag;
    }
    /**
     * Shifts right until nothing is left, then steps back one, giving the index of the top set bit
     * for non-negative v: 8 gives 3, 1 gives 0, and 0 gives -1.
     */
    public static int highestBitIndex(long v)
    {
        int i;
        for(i = 0; (v >> i) != 0; i++) {}
        i--;
        return i;
    }
    /**
     * Accepts only values in the series 1, 3, 6, 11, 20, 37 and so on, where the nth term after
     * the first is 2^n + n; zero and negatives fail on the first pass because current starts at 1.
     */
    public static boolean isValidStepCount(int value)
    {
        int i = 1;
        int current = 1;
        int move = 0;
        while (current != value)
        {
            if (current > value)
            {
                return false;
            }
            // Each pass adds 2^(i-1) + 1, so the steps are 2, 3, 5, 9, 17, taking current from 1
            // to 3, 6, 11, 20, 37.
            move = (int)Math.pow(2, i - 1);
            i += 1;
            current += move + 1;
            // Once the sum overflows it is pinned at Integer.MAX_VALUE, so the next pass returns
            // false for any smaller value instead of looping on wrapped negatives.
            if(current<0)
            {
                current = Integer.MAX_VALUE;
            }
        }
        return true;
    }

    /**
     * Reads a query-style string such as "type=HOME_POPUP_JUMP_TO_URL&url=x&id=5" into a
     * PopupItem; empty input returns an item with only its default fields.
     */
    public static PopupItem parseJumpInfo(String inputString)
    {
        PopupItem jumpInfo = new PopupItem();

        if(TextUtils.isEmpty(inputString) == true)
        {
            return jumpInfo;
        }

        StringBuilder current = new StringBuilder();
        HashMap<String, String> params = new HashMap<String, String>();
        String key = "";
        // A hand-rolled split: '=' closes a key and '&' closes a value, and there is no escaping,
        // so a value that contains either character is cut at that point.
        for(int i = 0; i != inputString.length(); ++i)
        {
            char ch = inputString.charAt(i);
            if(ch == '=')
            {
                key = current.toString();
                current.delete(0, current.length());
            }
            else if(ch == '&')
            {
                // The key is not cleared after '&', so a segment with no '=' is stored under the
                // previous key and overwrites its value; a later duplicate key also overwrites an
                // earlier one.
                params.put(key, current.toString());
                current.delete(0, current.length());
            }
            else
            {
                current.append(ch);
            }
        }

        // The last pair has no trailing '&', so it is stored here after the loop ends.
        params.put(key, current.toString());

        // Integer.parseInt throws if the id value is not a whole number, so the caller must pass a
        // numeric id whenever the key is present.
        if(params.containsKey("id") == true)
        {
            jumpInfo.id = Integer.parseInt(params.get("id"));
        }

        if(params.containsKey("image") == true)
        {
            jumpInfo.image = params.get("image");
        }

        if(params.containsKey("type") == true)
        {
            jumpInfo.type = params.get("type");
            // The type picks which extra key is read: URL and app-store jumps copy "url" into
            // targetValue, serial-code jumps copy "serial_code", and the category, plan and course
            // jumps parse their id key into targetId; Long.parseLong throws if that id key is
            // absent or not numeric.
            switch(jumpInfo.type)
            {
                case "HOME_POPUP_JUMP_TO_URL":
                {
                    jumpInfo.targetValue = params.get("url");
                    break;
                }
                case "HOME_POPUP_JUMP_TO_CATEGORY":
                {
                    jumpInfo.targetId = Long.parseLong(params.get("category_id"));
                    break;
                }
                case "HOME_POPUP_JUMP_TO_APPSTORE":
                {
                    jumpInfo.targetValue = params.get("url");
                    break;
                }
                case "HOME_POPUP_JUMP_TO_WORKOUT_PLAN":
                {
                    jumpInfo.targetId = Long.parseLong(params.get("course_group_id"));
                    break;
                }
                case "HOME_POPUP_JUMP_TO_COURSE_DETAIL":
                {
                    jumpInfo.targetId = Long.parseLong(params.get("course_id"));
                    break;
                }
                case "HOME_BANNER_JUMP_TO_SERIAL_CODE":
                {
                    jumpInfo.targetValue = params.get("serial_code");
                    break;
                }
                default:
                    break;
            }
        }

        return jumpInfo;
    }

    /**
     * Builds a Course from a JSON string, descending through sections, groups and actions; a
     * localId of -1 means no stored row and yields null before any parsing.
     */
    public static Course parseCourse(long localId, String json)
    {
        if(localId == -1)
        {
            return null;
        }
        Course course = new Course();
        course.localId = localId;
        JsonObjectWrapper courseObj = JsonParser.parse(json);
        course.id = courseObj.getLong("course_id");
        course.name = courseObj.getString("name");
        course.level = courseObj.getString("level");
        // The aim, equip, parts and sections arrays are read without a null check, so the JSON
        // must contain them; only relative_courses is treated as optional below.
        JsonArray aims = courseObj.getArray("aim");
        for(int i = 0; i != aims.size(); i++)
        {
            course.aims.add(aims.getString(i));
        }
        JsonArray equipment = courseObj.getArray("equip");
        for(int i = 0; i != equipment.size(); i++)
        {
            course.equipment.add(equipment.getString(i));
        }
        JsonArray parts = courseObj.getArray("parts");
        for(int i = 0; i != parts.size(); i++)
        {
            course.parts.add(parts.getString(i));
        }
        course.banner = courseObj.getString("banner_image");
        course.descJson = courseObj.getString("course_desc_json");
        course.configFileName = courseObj.getString("config_file_name");
        course.totalTime = courseObj.getInt("course_total_time");
        course.totalCalorie = courseObj.getInt("course_total_calorie");
        course.sectionCount = courseObj.getInt("section_count");
        course.lastUpdateTime = courseObj.getLong("last_update_time");
        course.caloriePerSecond = courseObj.getFloat("course_calorie_pre_sec");
        course.coin = courseObj.getInt("coin");
        course.subscribable = courseObj.getInt("subscribe_avaliable") == 1;
        course.primaryCategoryId = courseObj.getLong("primary_category_id");
        course.primaryCategoryName = courseObj.getString("primary_category_name");
        course.firetvTrial = courseObj.getInt("firetv_trial");
        JsonArray sections = courseObj.getArray("sections");
        for(int i = 0; i != sections.size(); i++)
        {
            CourseSection section = new CourseSection();
            JsonObjectWrapper sectionObj = sections.getObject(i);
            section.sectionId = sectionObj.getLong("section_id");
            section.name = sectionObj.getString("section_name");
            section.totalAction = sectionObj.getInt("section_total_action");
            section.totalCalorie = sectionObj.getInt("section_total_calorie");
            section.totalTime = sectionObj.getInt("section_total_time");
            section.groupCount = sectionObj.getInt("group_count");
            // Groups arrive as a JSON string inside the section object rather than as a nested
            // array, so they need a second parse pass; actions below are handled the same way.
            JsonArray groups = JsonParser.parseArray(sectionObj.getString("groups"));
            for(int j = 0; j != groups.size(); j++)
            {
                ItemBatch group = new ItemBatch();
                JsonObjectWrapper groupObj = groups.getObject(j);
                group.token = groupObj.getLong("group_id");
                group.label = groupObj.getString("group_name");
                JsonArray actions = JsonParser.parseArray(groupObj.getString("actions"));
                for(int k = 0; k != actions.size(); k++)
                {
                    ActionItem action = new ActionItem();
                    JsonObjectWrapper actionObj = actions.getObject(k);
                    action.actionId = actionObj.getLong("action_id");
                    action.name = actionObj.getString("name");
                    action.smallImage = actionObj.getString("small_image");
                    action.videoNormal = actionObj.getString("video_normal");
                    action.videoHd = actionObj.getString("video_hd");
                    action.videoSlowMotion = actionObj.getString("video_slow_motion");
                    action.restTime = actionObj.getInt("rest_time");
                    action.actionTime = actionObj.getInt("action_time");
                    action.actionCount = actionObj.getInt("action_count");
                    action.actionSet = actionObj.getInt("action_set");
                    action.descJson = actionObj.getString("action_desc_json");
                    action.calorie = actionObj.getFloat("action_calorie");
                    group.entries.add(action);
                }
                section.groups.add(group);
            }
            course.sections.add(section);
        }
        // The first section's time and calorie totals are copied up to the course for summary
        // display, and are left at their defaults when there are no sections.
        if(course.sections.size() != 0)
        {
            course.firstSectionTime = ((CourseSection) course.sections.get(0)).totalTime;
            course.firstSectionCalorie = ((CourseSection) course.sections.get(0)).totalCalorie;
        }
        JsonArray relativeCourses = courseObj.getArray("relative_courses");
        if(relativeCourses != null)
        {
            for(int i = 0; i != relativeCourses.size(); i++)
            {
                CourseItem summary = new CourseItem();
                JsonObjectWrapper summaryObj = relativeCourses.getObject(i);
                summary.id = summaryObj.getLong("course_id");
                summary.name = summaryObj.getString("course_name");
                summary.banner = summaryObj.getString("course_banner");
                summary.firstSectionTime = summaryObj.getInt("first_section_time");
                summary.firstSectionCalorie = summaryObj.getInt("first_section_calorie");
                // Doubles the rating and truncates it, so a star value of 4.5 becomes 9 and 4.3
                // becomes 8 half-stars.
                summary.stars = (int)(summaryObj.getFloat("star") * 2.0f);
                summary.coin = summaryObj.getInt("coin");
                summary.level = summaryObj.getString("level");
                summary.firetvTrial = summaryObj.getInt("firetv_trial");
                course.relativeCourses.add(summary);
            }
        }
        return course;
    }

    /**
     * Builds a CourseGroup for a plan from stored state and its JSON; the stored fields are filled
     * before the JSON is parsed so they survive an empty JSON string.
     */
    public static CourseGroup parseCoursePlan(long localId, boolean joined, boolean completed, int progress, long joinTime, String json)
    {
        if(localId == -1)
        {
            return null;
        }
        CourseGroup plan = new CourseGroup();
        plan.localId = localId;
        plan.hasJoined = joined;
        // The parameters land on differently named fields: completed goes to active, progress to
        // noticeTime and joinTime to startTime.
        plan.active = completed;
        plan.noticeTime = progress;
        plan.startTime = joinTime;
        // With no JSON the plan carries only the local state passed in and an empty course list.
        if(TextUtils.isEmpty(json))
        {
            return plan;
        }
        JsonObjectWrapper planObj = JsonParser.parse(json);
        plan.planId = planObj.getLong("group_id");
        plan.groupName = planObj.getString("group_name");
        plan.groupDesc = planObj.getString("group_desc");
        plan.groupImage = planObj.getString("group_image");
        JsonArray groupCourses = planObj.getArray("group_courses");
        for(int i = 0; i != groupCourses.size(); i++)
        {
            JsonArray courses = groupCourses.getObject(i).getArray("courses");
            // group_courses holds one entry per day, and plan.courses is flat, so these counts are
            // what let a reader split it back into days: days with 3 and 2 courses give counts [3,
            // 2] and five courses in order.
            plan.dailyCourseCounts.add(Integer.valueOf(courses.size()));
            for(int j = 0; j != courses.size(); j++)
            {
                JsonObjectWrapper courseObj = courses.getObject(j);
                CourseItem summary = new CourseItem();
                summary.id = courseObj.getLong("course_id");
                summary.name = courseObj.getString("course_name");
                summary.banner = courseObj.getString("course_banner");
                summary.firstSectionTime = courseObj.getInt("first_section_time");
                summary.firstSectionCalorie = courseObj.getInt("first_section_calorie");
                summary.level = courseObj.getString("level");
                summary.coin = courseObj.getInt("coin");
                summary.stars = (int)(courseObj.getFloat("star") * 2.0f);
                JsonArray partIds = courseObj.getArray("part_ids");
                for(int k = 0; k != partIds.size(); k++)
                {
                    summary.partIds.add(Long.valueOf(partIds.getLong(k)));
                }
                summary.primaryCategoryId = courseObj.getLong("primary_category_id");
                summary.primaryCategoryName = courseObj.getString("primary_category_name");
                // Both names refer to the same summary.download object; the URL is set and parsed
                // before the local path is built from that object's name.
                DownloadItem banner = summary.download;
                banner.url = summary.banner;
                banner.parseNameFromUrl();
                DownloadItem bannerImage = summary.download;
                bannerImage.type = 3;
                // The banner's local target is the shared image directory plus the download's full
                // name, so two courses with the same banner file name share one local path.
                bannerImage.localPath = FileUtils.getImageDir() + summary.download.getFullName();
                plan.courses.add(summary);
            }
        }
        return plan;
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns its first row, or null when the
     * query gives no cursor or no rows; the cursor is closed on both paths.
     */
    public static String getFilePathFromUri(Uri uri, Context context)
    {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                filePath = cursor.getString(0);
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Does nothing for a null view, since hiding needs the view's window token.
     */
    public static void hideKeyboard(Context context, View view)
    {
        if(view == null)
        {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View v){
        if(v==null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * Returns this app's own package info, or null if the package manager does not find it.
     */
    public static PackageInfo getPackageInfo2(Context ctx){
        PackageInfo info = null;
        try {
            info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return info;
    }

    public static int dpToPx(Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5 rather than 4.
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Reads the platform's status_bar_height dimension by name; returns 0 when that resource is
     * not found.
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * False for a null context or when there is no active network; otherwise it reports the active
     * network's availability, which is not the same as being connected.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean isAvailable = false;
        if(context != null)
        {
            ConnectivityManager connectivityMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
            if(networkInfo != null)
            {
                isAvailable = networkInfo.isAvailable();
            }
            else
            {
                Logger.debug("Utils", "#isNetworkConnected, networkInfo is null");
            }
        }

        return isAvailable;
    }

    public static boolean isOnMobileData(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnected())
        {
            // Any connected network whose type name is not "wifi", compared without case, counts
            // as mobile data.
            if(netInfo.getTypeName().equalsIgnoreCase("wifi"))
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Estimates the physical diagonal from pixel counts and dots per inch and calls the device a
     * tablet at 6 inches or more.
     */
    public static boolean isTablet(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm == null)
        {
            return false;
        }
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Pixels divided by dpi gives inches per side: a 1080x1920 screen at 440 dpi is about 2.45
        // by 4.36 inches, a diagonal near 5.0, so not a tablet.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        return screenInches >= 6.0;
    }

    // A zero timestamp is treated as today.
    public static boolean isToday(long timeStamp)
    {
        if(timeStamp == 0)
            return true;

        // The comparison uses the default time zone, so the same timestamp can be today on one
        // device and not on another.
        Calendar C = Calendar.getInstance();
        int todayYear = C.get(Calendar.YEAR);
        int todayMonth = C.get(Calendar.MONTH);
        int todayDay = C.get(Calendar.DAY_OF_MONTH);

        C.setTimeInMillis(timeStamp);
        if((todayYear != C.get(Calendar.YEAR)) || (todayMonth != C.get(Calendar.MONTH)) || todayDay != C.get(Calendar.DAY_OF_MONTH))
            return false;

        return true;
    }

    /**
     * The value is used as both intrinsic width and height, so it sets the full size of the
     * circle: 20 gives a 20x20 pixel oval.
     */
    public static ShapeDrawable createCircleDrawable(int color, int radius)
    {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicHeight(radius);
        circle.setIntrinsicWidth(radius);
        circle.getPaint().setColor(color);
        return circle;
    }

    public static void setButtonEnabled(Button button, boolean enabled)
    {
        if(enabled)
        {
            button.setEnabled(true);
            button.setBackgroundColor(button.getResources().getColor(ColorRes.colorPrimary));
        }
        else
        {
            button.setEnabled(false);
            button.setBackgroundColor(button.getResources().getColor(ColorRes.button_disable));
        }
    }

    /**
     * Parses a yyyy-MM-dd date to midnight of that day in the default time zone; empty or
     * unparseable input returns 0.
     */
    public static long parseDateToMillis(String birthday)
    {
        if (TextUtils.isEmpty(birthday))
            return 0;

        long birthdayMillis = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            birthdayMillis = sdf.parse(birthday).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return birthdayMillis;
    }

    /**
     * Builds a pair of the first instant of the previous month and the first instant of the
     * current month, with the earlier one first.
     */
    public static Pair getCurrentMonthRange()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();

        // Rolling the month does not carry into the year, so going back from January lands on
        // December of the same year and the year is rolled back separately.
        calendar.roll(Calendar.MONTH, -1);
        if(calendar.get(Calendar.MONTH) == 11)
        {
            calendar.roll(Calendar.YEAR, -1);
        }
        long endTime = calendar.getTimeInMillis();

        return new Pair(endTime, startTime);
    }

    /**
     * A flag of 0 returns 1000 at once without touching the calendar; other flags shift now by
     * input days and measure that date against today with calculateDateDifference.
     */
    public static int getDateDifferenceFromNow(int flag, int input)
    {
        if(flag == 0)
        {
            return 1000;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, input);
        return calculateDateDifference(flag, calendar.getTimeInMillis());
    }

    /**
     * Measures the distance between rangeTime and today's midnight in days (flag 0 or any unknown
     * flag), weeks (flag 1) or months (flag 2) by subtracting calendar fields and adding whole
     * years between.
     */
    public static int calculateDateDifference(int flag, long rangeTime)
    {
        Calendar past = null;
        Calendar future = null;
        int howManyInYear = 0;
        int howManyInMonth = 0;
        int howManyInDay = 0;
        try
        {
            past = Calendar.getInstance();
            past.setTimeInMillis(rangeTime);
            future = Calendar.getInstance();
            // Today is cut to midnight so the day count depends only on the calendar date of
            // rangeTime, not its time of day.
            future.set(Calendar.HOUR_OF_DAY, 0);
            future.set(Calendar.MINUTE, 0);
            future.set(Calendar.SECOND, 0);
            future.set(Calendar.MILLISECOND, 0);

            int pastYear = past.get(Calendar.YEAR);
            int futureYear = future.get(Calendar.YEAR);

            // Both branches take the later date's field minus the earlier one's, so the final
            // negated result is zero or negative whichever side of today rangeTime falls.
            if(past.before(future))
            {
                howManyInDay = 0 - past.get(Calendar.DAY_OF_YEAR);
                howManyInDay += future.get(Calendar.DAY_OF_YEAR);

                howManyInYear = 0 - past.get(Calendar.WEEK_OF_YEAR);
                howManyInYear += future.get(Calendar.WEEK_OF_YEAR);

                howManyInMonth = 0 - past.get(Calendar.MONTH);
                howManyInMonth += future.get(Calendar.MONTH);
            }
            else
            {
                howManyInDay = 0 - future.get(Calendar.DAY_OF_YEAR);
                howManyInDay += past.get(Calendar.DAY_OF_YEAR);

                howManyInYear = 0 - future.get(Calendar.WEEK_OF_YEAR);
                howManyInYear += past.get(Calendar.WEEK_OF_YEAR);

                howManyInMonth = 0 - future.get(Calendar.MONTH);
                howManyInMonth += past.get(Calendar.MONTH);

                // After the swap, past always holds the earlier calendar, which the year loop
                // below steps forward.
                Calendar tmp = past;
                past = future;
                future = tmp;
            }

            // Each whole year crossed adds that year's length to make up the wraparound: from Dec
            // 30 of a 365-day year to Jan 2, the in-year day difference is 2 - 364 = -362, plus
            // 365 gives 3, returned as -3.
            if(Math.abs(futureYear - pastYear) > 0)
            {
                for (int i = 0; i < Math.abs(futureYear - pastYear); i++)
                {
                    howManyInDay += past.getActualMaximum(Calendar.DAY_OF_YEAR);
                    howManyInYear += past.getActualMaximum(Calendar.WEEK_OF_YEAR);
                    // MONTH's actual maximum is 11, so each crossed year adds 12 months.
                    howManyInMonth += past.getActualMaximum(Calendar.MONTH) + 1;
                    past.add(Calendar.YEAR, 1);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure leaves the counters at 0, so the method then returns 0.
            e.printStackTrace();
        }

        switch (flag)
        {
            case 2:
                return -howManyInMonth;
            case 0:
                return -howManyInDay;
            case 1:
                return -howManyInYear;
        }
        return -howManyInDay;
    }

    /**
     * Maps the timestamp's day of week, in the default time zone, to the matching localized string
     * resource.
     */
    public static String getWeekdayName(long timestamp, Context context)
    {
        String weekdayName = "";
        Calendar chartReportTime = Calendar.getInstance();
        chartReportTime.setTimeInMillis(timestamp);
        switch(chartReportTime.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                weekdayName = context.getString(StringResourceIds.monday);
                break;
            case Calendar.TUESDAY:
                weekdayName = context.getString(StringResourceIds.tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekdayName = context.getString(StringResourceIds.wednesday);
                break;
            case Calendar.THURSDAY:
                weekdayName = context.getString(StringResourceIds.thursday);
                break;
            case Calendar.FRIDAY:
                weekdayName = context.getString(StringResourceIds.friday);
                break;
            case Calendar.SATURDAY:
                weekdayName = context.getString(StringResourceIds.saturday);
                break;
            case Calendar.SUNDAY:
                weekdayName = context.getString(StringResourceIds.sunday);
                break;
        }
        return weekdayName;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Returns null when langFlag is -1; otherwise courseName is parsed as JSON and its "name"
     * field is returned.
     */
    public static String getCourseName(long langFlag, String courseName){
        if(langFlag == -1){
            return null;
        }
        JsonObjectWrapper courseObj = JsonParser.parse(courseName);
        String name = courseObj.getString("name");
        return name;
    }

    /**
     * Formats seconds as HH:MM:SS with two-digit padding, with hours not capped at 24: 3725 gives
     * second 5, minute 62 % 60 = 2 and hour 1, so "01:02:05".
     */
    public static String formatElapsedTime(int duration)
    {
        String formattedText = "";

        int second = duration % 60;
        int minute = ((duration - second) / 60) % 60;
        // Subtracting the seconds and minutes first leaves an exact multiple of 3600, so the
        // division gives whole hours with nothing to truncate.
        int hour = (duration - second - 60 * minute) / (60 * 60);

        StringBuilder sb = new StringBuilder();
        if(hour == 0)
        {
            sb.append("00");
        }
        else if(hour < 10)
        {
            sb.append("0").append(String.valueOf(hour));
        }
        else
        {
            sb.append(String.valueOf(hour));
        }
        sb.append(":");

        if(minute == 0)
        {
            sb.append("00");
        }
        else if(minute < 10)
        {
            sb.append("0").append(String.valueOf(minute));
        }
        else
        {
            sb.append(String.valueOf(minute));
        }
        sb.append(":");

        if(second == 0)
        {
            sb.append("00");
        }
        else if(second < 10)
        {
            sb.append("0").append(String.valueOf(second));
        }
        else
        {
            sb.append(String.valueOf(second));
        }

        formattedText = sb.toString();

        return formattedText;
    }

    /**
     * Gives the same HH:MM:SS layout by plain division and remainder: 3725 seconds is 1 hour, 2
     * minutes, 5 seconds, so "01:02:05"; 100 hours prints as "100:00:00".
     */
    public static String formatSeconds(int seconds)
    {
        int hour = (seconds / 60) / 60;
        int min = (seconds / 60) % 60;
        int sec = seconds % 60;

        StringBuilder builder = new StringBuilder();
        if(hour < 10)
        {
            builder.append("0");
        }
        builder.append(hour);
        if(min < 10)
        {
            builder.append(":0");
        }
        else
        {
            builder.append(":");
        }
        builder.append(min);
        if(sec < 10)
        {
            builder.append(":0");
        }
        else
        {
            builder.append(":");
        }
        builder.append(sec);
        return builder.toString();
    }

    // Places the target view next to the anchor's on-screen position for the given layout case.
    public static void alignToAnchor(View anchor, View target, int position)
    {
        // A null anchor leaves the target untouched.
        if(anchor == null)
        {
            return;
        }
        int[] location = {0, 0};
        anchor.getLocationInWindow(location);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        // The target's existing top margin is offset by the anchor's vertical position in the
        // window, then each case shifts it by a fixed dp amount and adds a horizontal rule;
        // unknown positions get only the anchor offset.
        int topMargin = params.topMargin + location[1];
        switch(position)
        {
            case 0:
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                topMargin += dpToPx(anchor.getContext(), 40.0f);
                break;
            case 2:
            case 3:
            case 4:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                topMargin -= dpToPx(anchor.getContext(), 56.0f);
                break;
            case 5:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                topMargin += dpToPx(anchor.getContext(), 24.0f);
                break;
            case 6:
            case 7:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                topMargin -= dpToPx(anchor.getContext(), 64.0f);
                break;
            case 8:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                topMargin -= dpToPx(anchor.getContext(), 64.0f);
                break;
            case 9:
                topMargin -= dpToPx(anchor.getContext(), 64.0f);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 10:
                topMargin -= dpToPx(anchor.getContext(), 64.0f);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 11:
                topMargin -= dpToPx(anchor.getContext(), 64.0f);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 12:
                topMargin -= dpToPx(anchor.getContext(), 88.0f);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                topMargin -= dpToPx(anchor.getContext(), 56.0f);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 17:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Besides 32dp, case 17 lifts the target by a height scaled from the screen width:
                // at 1080px wide and density 3, (1080 - 96) * 144 / 1080 is 131 in integer math,
                // so the total lift is 96 + 131 = 227px.
                topMargin = topMargin - dpToPx(anchor.getContext(), 32.0f)
                        - (getScreenWidth(anchor.getContext()) - dpToPx(anchor.getContext(), 32.0f)) * 144 / 1080;
                break;
            default:
                break;
        }
        // Only the top margin changes; rules added above are combined with any the params already
        // carry, and setLayoutParams applies the result.
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        target.setLayoutParams(params);
    }

    /**
     * Sorts the list in place with the newest timestamp first; Collections.sort is stable, so
     * items with equal timestamps keep their order.
     */
    public static void sortByTimeDescending(ArrayList<ActivityItem> list)
    {
        Collections.sort(list, new Comparator<ActivityItem>()
        {
            @Override
            public int compare(ActivityItem lhs, ActivityItem rhs)
            {
                long first = lhs.timestamp;
                long second = rhs.timestamp;
                // The three-way comparison is used instead of subtracting the longs, which could
                // overflow and return the wrong sign.
                if(first > second)
                {
                    return -1;
                }
                if(first == second)
                {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * Turns each argument into its String.valueOf text, with nulls becoming empty strings: (1,
     * null, "a") gives {"1", "", "a"}.
     */
    public static String[] toStringArray(Object... values)
    {
        String[] result = new String[values.length];
        for(int i = 0; i != values.length; i++)
        {
            Object value = values[i];
            if(value == null)
            {
                value = "";
            }
            result[i] = String.valueOf(value);
        }
        return result;
    }

    /**
     * Checks whether the last signed-in Google account holds both the cumulative and the delta
     * step-count data types.
     */
    public static boolean hasFitnessPermissions(Context context){
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .build();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return GoogleSignIn.hasPermissions(account, fitnessOptions);
    }

}
