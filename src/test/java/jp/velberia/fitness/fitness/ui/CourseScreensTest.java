/*
 * Exercises the course-facing screens under Robolectric. It covers joining and leaving a course
 * while my list follows, the recommended list, the detail page's actions, sharing and slow motion,
 * and the countdown. It also covers a workout's feeling record shown in the exercise log and
 * calendar, the log header's totals, and a paid article unlocked with coupon coins. Screens load
 * on the app's own threads, so tests poll with waitFor or drain before reading views, and title
 * and header read text from laid-out rows.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Waits up to 5 s for an empty task on the app's executor, sleeps 100 ms, then runs the
        // main looper's queued messages. This is a single round, so callers that need two passes
        // call it twice.
        BaseApplication.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /** The detail page's toggle joins a seed course, which my list then shows, and leaves it again, which empties the list. */
    @Test
    public void joinAndLeaveShowInMyList() throws Exception {
        CourseDetailActivity detail = openDetail(4L);
        // The toggle works asynchronously, so waitFor polls until the page's own course object
        // shows it joined.
        detail.findViewById(ViewIds.hasCourseListed).performClick();
        assertTrue(waitFor(() -> detail.course.joined));
        MyListActivity list = Robolectric.buildActivity(MyListActivity.class, new Intent(app(), MyListActivity.class)).setup().get();
        RecyclerView view = list.findViewById(ViewIds.lv_course_list);
        // My list is built after the join, so its single row must be course 4, titled Quick Try.
        assertTrue(waitFor(() -> view.getAdapter().getItemCount() == 1));
        assertEquals("Quick Try", title(view, 0));
        detail.findViewById(ViewIds.hasCourseListed).performClick();
        // Leaving updates both the open page and the already built list, which drops to zero rows.
        assertTrue(waitFor(() -> !detail.course.joined && view.getAdapter().getItemCount() == 0));
        assertFalse(app().dataStore.isCourseJoined(4L));
        // Joining another course on a page opened over it leaves this page's state as it is.
        CourseDetailActivity other = openDetail(2L);
        other.findViewById(ViewIds.hasCourseListed).performClick();
        assertTrue(waitFor(() -> other.course.joined));
        assertFalse(detail.course.joined);
    }

    /** The title of a laid-out course row. */
    private static String title(RecyclerView list, int row) {
        // A MeasureSpec of 0 is UNSPECIFIED, and the layout at 1080 by 1920 creates the child
        // rows. The row argument is a child index, so it matches the adapter position only while
        // the list is unscrolled.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(row).findViewById(ViewIds.course_title)).getText().toString();
    }

    /** The workout tab's "see more" opens the recommended courses the server gave for the user's aims (aim 2: one course). */
    @Test
    public void recommendedListComesFromTheCache() throws Exception {
        // The recommendation is fetched through the server API before the page opens. The page,
        // opened in recommend mode through str_is_recommend, then shows that single course.
        app().userProfile.aim = 4;
        assertEquals(1, app().serverApi.fetchLikeCourses(app().userProfile.userId, app().userProfile).code);
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class, new Intent(app(), CourseListActivity.class)
                .putExtra("str_is_recommend", true).putExtra("str_category_name", "Recommended")).setup().get();
        RecyclerView view = activity.findViewById(ViewIds.lv_course_list);
        assertTrue(waitFor(() -> view.getAdapter().getItemCount() == 1));
        assertEquals("Upper Body Power", title(view, 0));
    }

    /** Opens a seed course's detail page signed out; the page's own load brings the course in. */
    private CourseDetailActivity openDetail(long id) {
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, new Intent(app(), CourseDetailActivity.class)
                .putExtra("course_id", id).putExtra("course_name", "Course " + id)).setup().get();
        android.widget.LinearLayout actions = activity.findViewById(ViewIds.ll_actions);
        // Returns once the action rows exist or waitFor gives up; callers assert the rows
        // themselves.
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
        // The page showed no toast while loading.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCourseText() throws Exception {
        CourseDetailActivity activity = openDetail(4L);
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        // The share item starts a chooser. The intent wrapped under EXTRA_INTENT is the
        // ACTION_SEND that carries the course text.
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
        // Calendar.MONTH counts from 0, hence the +1. For example, year Y, seventh day of the
        // third month gives Y*10000 + 307.
        return c.get(java.util.Calendar.YEAR) * 10000 + (c.get(java.util.Calendar.MONTH) + 1) * 100 + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Two workouts of a signed-in user, each saved by its feel screen, reach the server as two rows. */
    @Test
    public void feelScreenSavesTheRecord() throws Exception {
        app().userProfile.userId = -1;
        register("feel", app().userProfile);
        Course course = new Course();
        course.id = 21;
        course.name = "Morning 21";
        // Course 21 with 12 kcal, one section and 120 s; the saved log must echo these values.
        Intent feel = new Intent(app(), FeelActivity.class).putExtra("course_detail", course)
                .putExtra("course_calorie", 12).putExtra("section_count", 1).putExtra("course_time", 120);
        for (int workout = 1; workout <= 2; workout++) {
            FeelActivity activity = Robolectric.buildActivity(FeelActivity.class, feel).setup().get();
            // feel_good is stored as feel 4, and the done button saves the record and finishes the
            // screen.
            activity.findViewById(ViewIds.feel_good).performClick();
            activity.findViewById(ViewIds.select_done).performClick();
            // An empty unsynced list means the record also reached the server before the next
            // workout starts.
            assertTrue(waitFor(() -> activity.isFinishing() && app().dataStore.getUnsyncedExerciseRecords().isEmpty()));
        }
        ArrayList<CourseLog> logs = app().dataStore.getExerciseRecordsBeforeNow();
        // The last record before now belongs to the second workout.
        CourseLog log = logs.get(logs.size() - 1);
        assertEquals(4, log.feel);
        assertEquals(12, log.calorie);
        assertEquals(120, log.totalTime);
        ArrayList<CourseLog> onServer = (ArrayList<CourseLog>) app().serverApi.downloadUserCourseLog(0).data;
        assertEquals(2, onServer.size());
        // Two uploads of the same course keep separate record ids instead of merging into one row.
        assertTrue(onServer.get(0).recordId != onServer.get(1).recordId);
        // The exercise log and the calendar show them on today's date.
        ExerciseLogActivity exerciseLog = Robolectric.buildActivity(ExerciseLogActivity.class,
                new Intent(app(), ExerciseLogActivity.class).putExtra("str_is_all", true)).setup().get();
        waitFor(() -> exerciseLog.records.size() == 2);
        assertEquals(day(System.currentTimeMillis()), day(exerciseLog.records.get(0).timestamp));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, new Intent(app(), CalendarActivity.class)).setup().get();
        // The calendar fills exerciseDays asynchronously, keyed by the yyyymmdd value that day()
        // builds.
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
        // Start now skips the countdown and opens the run screen at once.
        activity.findViewById(ViewIds.start_now).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RunningActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String header(View head) {
        // Joins kcal, workout count and time with single spaces, the form the assertions compare.
        return ((TextView) head.findViewById(ViewIds.kcal_number)).getText() + " " + ((TextView) head.findViewById(ViewIds.activity_times)).getText()
                + " " + ((TextView) head.findViewById(ViewIds.exercise_time)).getText();
    }

    @Test
    public void exerciseLogHeaderTotalsTheSavedRecordsAndSwitchesPeriods() throws Exception {
        for (int i = 1; i <= 2; i++) {
            CourseLog log = new CourseLog();
            log.courseId = 31;
            log.userId = app().userProfile.userId;
            // End times of 1 s and 2 s ago keep both records in today's period.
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
        // One header row plus the two records.
        assertEquals(3, list.getAdapter().getItemCount());
        // The header totals are 3 + 3 = 6 kcal, 2 workouts, and 301 + 301 = 602 s, shown as
        // 00:10:02.
        View head = list.findViewHolderForAdapterPosition(0).itemView;
        // kcal, workouts and time of both
        assertEquals("6 2 00:10:02", header(head));
        // Day: today's bar is selected and tells the same
        SegmentControl periods = head.findViewById(ViewIds.segment_control);
        assertEquals(4, periods.getCount());
        // Four segments share the width, so x = width/8 is the middle of the first segment. The
        // touch goes straight to onTouchEvent as an ACTION_UP.
        periods.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, periods.getWidth() / 8f, 1f, 0));
        assertEquals(View.VISIBLE, head.findViewById(ViewIds.exercise_data_chart).getVisibility());
        assertEquals("6 2 00:10:02", header(head));
    }

    @Test
    public void paidArticleIsUnlockedWithCoins() throws Exception {
        assertEquals(1, app().serverApi.login("coach@fitness.example", "coach-password", app().userProfile).code);
        KnowledgeListActivity list = Robolectric.buildActivity(KnowledgeListActivity.class, new Intent(app(), KnowledgeListActivity.class)).setup().get();
        // The list loads on the app's threads; initOver plus a filled first tab show loading is
        // done.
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
        // The server now lists article 2 as purchased, so opening the detail page spent the coupon
        // coins to unlock it.
        assertTrue(((java.util.ArrayList<?>) app().serverApi.getPurchasedKnowledgeIds(app().userProfile).data).contains(2L));
    }
}
