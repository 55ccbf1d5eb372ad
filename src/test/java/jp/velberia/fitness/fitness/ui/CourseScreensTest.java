package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.Course;
import unnamed.CourseLog;
import unnamed.ViewIds;

/**
 * Course jobs read from the local store: the my-list toggle, the recommended (cached) list; course
 * detail (loaded by the page from the server), sharing, slow motion from an action row; the
 * feeling record with the exercise log and calendar, the pre-run countdown; and a paid knowledge
 * article unlocked with coins (a coupon the test adds to the server). The purchase gate,
 * download and play, plans and body parts are in CourseServerJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest extends AppTestBase {

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    private static void drain() throws Exception {
        BaseApplication.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /** A stored course detail in the JSON the server sends (groups and actions as JSON text). */
    static void storeCourse(long id, int coin, boolean premiumOnly) throws Exception {
        JSONObject action = new JSONObject().put("action_id", 501).put("name", "Squat").put("small_image", "http://127.0.0.1/image/squat.png")
                .put("video_slow_motion", "http://127.0.0.1/video/squat_slow.mp4").put("rest_time", 10).put("action_time", 30).put("action_count", 0)
                .put("action_desc_json", "[{\"type\":\"1\",\"title\":\"Point\",\"text\":\"Keep the back straight\"}]");
        JSONObject group = new JSONObject().put("group_id", 1).put("group_name", "Warm up").put("actions", new JSONArray().put(action).toString());
        JSONObject section = new JSONObject().put("section_id", 1).put("section_name", "Main").put("section_total_action", 1)
                .put("section_total_calorie", 20).put("section_total_time", 300).put("group_count", 1).put("groups", new JSONArray().put(group).toString());
        JSONObject course = new JSONObject().put("course_id", id).put("name", "Morning " + id).put("level", "1").put("aim", new JSONArray())
                .put("equip", new JSONArray()).put("parts", new JSONArray()).put("banner_image", "http://127.0.0.1/image/banner.png")
                .put("course_desc_json", "[{\"type\":\"text\",\"title\":\"About\",\"text\":\"A short course\"}]").put("config_file_name", "course" + id + ".json")
                .put("course_total_time", 300).put("course_total_calorie", 20).put("section_count", 1).put("last_update_time", 1)
                .put("course_calorie_pre_sec", 0.1).put("coin", coin).put("subscribe_avaliable", premiumOnly ? 1 : 0).put("primary_category_id", 2)
                .put("primary_category_name", "Yoga").put("firetv_trial", 0).put("sections", new JSONArray().put(section)).put("relative_courses", new JSONArray());
        app().dataStore.saveCourseDetail(id, course.toString(), 1);
    }

    private static Intent detailIntent(long id) {
        return new Intent(app(), CourseDetailActivity.class).putExtra("course_id", id).putExtra("course_name", "Morning " + id);
    }

    @Test
    public void joinAndLeaveShowInMyList() throws Exception {
        app().dataStore.storeJoinedCourse(7L, System.currentTimeMillis());
        storeCourse(7L, 0, false);
        MyListActivity list = Robolectric.buildActivity(MyListActivity.class, new Intent(app(), MyListActivity.class)).setup().get();
        drain();
        RecyclerView view = list.findViewById(ViewIds.lv_course_list);
        assertTrue(view.getAdapter().getItemCount() >= 1);
        app().dataStore.markCourseDeleted(7L);
        assertTrue(!app().dataStore.isCourseJoined(7L));
    }

    @Test
    public void recommendedListComesFromTheCache() throws Exception {
        app().dataStore.saveHash("recommended_courses", "[]");
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class,
                new Intent(app(), CourseListActivity.class).putExtra("str_is_recommend", true)).setup().get();
        drain();
        assertNotNull(activity.findViewById(ViewIds.lv_course_list));
    }

    /** Opens a seed course's detail page signed out; the page's own load brings the course in. */
    private CourseDetailActivity openDetail(long id) {
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, detailIntent(id)).setup().get();
        android.widget.LinearLayout actions = activity.findViewById(ViewIds.ll_actions);
        waitFor(() -> actions.getChildCount() > 0);
        return activity;
    }

    @Test
    public void detailShowsSectionsAndActions() throws Exception {
        CourseDetailActivity activity = openDetail(4L);
        android.widget.LinearLayout actions = activity.findViewById(ViewIds.ll_actions);
        assertEquals(2, actions.getChildCount());
        assertEquals("Toe touch", ((TextView) actions.getChildAt(0).findViewById(ViewIds.tv_action_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(ViewIds.btn_start_player)).getText().toString().startsWith("Start"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCourseText() throws Exception {
        CourseDetailActivity activity = openDetail(4L);
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        toolbar.getMenu().performIdentifierAction(ViewIds.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Quick Try"));
    }

    /** The calendar's day key (yyyymmdd) of a time. */
    private static int day(long millis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(java.util.Calendar.YEAR) * 10000 + (c.get(java.util.Calendar.MONTH) + 1) * 100 + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    @Test
    public void feelScreenSavesTheRecord() throws Exception {
        Course course = new Course();
        course.id = 21;
        course.name = "Morning 21";
        Intent feel = new Intent(app(), FeelActivity.class).putExtra("course_detail", course)
                .putExtra("course_calorie", 12).putExtra("section_count", 1).putExtra("course_time", 120);
        FeelActivity activity = Robolectric.buildActivity(FeelActivity.class, feel).setup().get();
        activity.findViewById(ViewIds.feel_good).performClick();
        activity.findViewById(ViewIds.select_done).performClick();
        drain();
        ArrayList<CourseLog> logs = app().dataStore.getExerciseRecordsBeforeNow();
        CourseLog log = logs.get(logs.size() - 1);
        assertEquals(4, log.feel);
        assertEquals(12, log.calorie);
        assertEquals(120, log.totalTime);
        // The exercise log and the calendar show it on today's date.
        ExerciseLogActivity exerciseLog = Robolectric.buildActivity(ExerciseLogActivity.class,
                new Intent(app(), ExerciseLogActivity.class).putExtra("str_is_all", true)).setup().get();
        waitFor(() -> exerciseLog.records.size() == 1);
        assertEquals(day(System.currentTimeMillis()), day(exerciseLog.records.get(0).timestamp));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, new Intent(app(), CalendarActivity.class)).setup().get();
        waitFor(() -> calendar.exerciseDays != null && calendar.exerciseDays.get(day(System.currentTimeMillis())) != null);
        assertNotNull(calendar.exerciseDays.get(day(System.currentTimeMillis())));
    }

    @Test
    public void actionRowOpensSlowMotion() throws Exception {
        CourseDetailActivity detail = openDetail(4L);
        ((android.widget.LinearLayout) detail.findViewById(ViewIds.ll_actions)).getChildAt(1).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SlowMotionActivity.class.getName(), intent.getComponent().getClassName());
        SlowMotionActivity activity = Robolectric.buildActivity(SlowMotionActivity.class, intent).setup().get();
        assertEquals("Toe touch", ((TextView) activity.findViewById(ViewIds.slow_action)).getText().toString());
    }

    @Test
    public void countdownStartNowOpensTheRun() {
        CountDownActivity activity = Robolectric.buildActivity(CountDownActivity.class, new Intent(app(), CountDownActivity.class)).setup().get();
        activity.findViewById(ViewIds.start_now).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RunningActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String header(View head) {
        return ((TextView) head.findViewById(ViewIds.kcal_number)).getText() + " " + ((TextView) head.findViewById(ViewIds.activity_times)).getText()
                + " " + ((TextView) head.findViewById(ViewIds.exercise_time)).getText();
    }

    @Test
    public void exerciseLogHeaderTotalsTheSavedRecordsAndSwitchesPeriods() throws Exception {
        for (int i = 1; i <= 2; i++) {
            CourseLog log = new CourseLog();
            log.courseId = 31;
            log.userId = app().userProfile.userId;
            log.endTime = System.currentTimeMillis() - i * 1000L;
            log.totalTime = 301;
            log.calorie = 3;
            app().dataStore.saveExerciseRecord(log);
        }
        ExerciseLogActivity activity = Robolectric.buildActivity(ExerciseLogActivity.class,
                new Intent(app(), ExerciseLogActivity.class).putExtra("str_is_all", true)).setup().get();
        // the records, then the course-name pass (course 31 is not stored: a second bind)
        drain();
        drain();
        RecyclerView list = activity.findViewById(ViewIds.exercise_data_list_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View head = list.findViewHolderForAdapterPosition(0).itemView;
        // kcal, workouts and time of both
        assertEquals("6 2 00:10:02", header(head));
        // Day: today's bar is selected and tells the same
        SegmentControl periods = head.findViewById(ViewIds.segment_control);
        assertEquals(4, periods.getCount());
        periods.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, periods.getWidth() / 8f, 1f, 0));
        assertEquals(View.VISIBLE, head.findViewById(ViewIds.exercise_data_chart).getVisibility());
        assertEquals("6 2 00:10:02", header(head));
    }

    @Test
    public void paidArticleIsUnlockedWithCoins() throws Exception {
        assertEquals(1, app().serverApi.login("coach@fitness.example", "coach-password", app().userProfile).code);
        KnowledgeListActivity list = Robolectric.buildActivity(KnowledgeListActivity.class, new Intent(app(), KnowledgeListActivity.class)).setup().get();
        waitFor(() -> list.initOver && list.knowledgeLists[0].size() > 0);
        assertEquals(3, list.knowledgeLists[0].size());
        // No coins: the paid article stays locked.
        assertEquals(12, app().serverApi.getKnowledgeDetail(2L).code);
        server.addCoupon("WELCOME50", 50, 20);
        assertEquals(1, app().serverApi.redeemCoupon("WELCOME50", app().userProfile).code);
        KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, new Intent(app(), KnowledgeDetailActivity.class)
                .putExtra("str_id", 2L).putExtra("str_title", "Training")).setup().get();
        TextView text = detail.findViewById(ViewIds.text_detail);
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().contains("rest"));
        assertTrue(((java.util.ArrayList<?>) app().serverApi.getPurchasedKnowledgeIds(app().userProfile).data).contains(2L));
    }
}
