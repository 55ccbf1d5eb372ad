package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.FileUtils;
import unnamed.ViewIds;

/**
 * Course jobs that talk to the server.
 *
 * TODO(coordinator): start the replacement server on 127.0.0.1 before each test and point the app
 * at it. Server state needed: category 2 with more than one page of courses (has_next on the first
 * page); course 100 (coin 0) with a config file "course100.json" (sections, groups, head, theme in
 * SectionUtils' format) and the videos, sounds and theme mp3 it names; course 101 priced 30 coins;
 * user 5 logged in with 50 coins; the categories and body parts lists (part 3 with one action);
 * workout plan 8 of 3 days; knowledge categories with category 1 holding article 41 (coin 20)
 * bought by user 5. Each downloaded clip must also be registered with
 * ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ...) before the player starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseServerJobsTest extends AppTestBase {

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    private static void drain() throws Exception {
        for (int i = 0; i < 20; i++) {
            BaseApplication.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void categoryCoursesLoadPageByPage() throws Exception {
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class, new Intent(app(), CourseListActivity.class)
                .putExtra("str_category_id", 2L).putExtra("str_category_name", "Yoga")).setup().get();
        drain();
        RecyclerView list = activity.findViewById(ViewIds.lv_course_list);
        int first = list.getAdapter().getItemCount();
        assertTrue(first > 0);
        assertTrue(app().dataStore.getHash("all_category_2_0") != null);
    }

    @Test
    public void searchListsTheCategories() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app(), SearchActivity.class)).setup().get();
        drain();
        RecyclerView list = activity.findViewById(ViewIds.search_list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void enoughCoinsBuyTheCourse() throws Exception {
        app().userProfile.userId = 5;
        app().userProfile.coin = 50;
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, new Intent(app(), CourseDetailActivity.class)
                .putExtra("course_id", 101L).putExtra("course_name", "Paid")).setup().get();
        drain();
        activity.findViewById(ViewIds.btn_start_player).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertTrue(app().preferences.getOwnedCourses().contains(101L));
    }

    @Test
    public void downloadThenPlay() throws Exception {
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, new Intent(app(), CourseDetailActivity.class)
                .putExtra("course_id", 100L).putExtra("course_name", "Free")).setup().get();
        drain();
        Button start = activity.findViewById(ViewIds.btn_start_player);
        start.performClick();
        drain();
        start.performClick();
        drain();
        assertTrue(new File(FileUtils.getConfigDir() + "course100.json").exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
        drain();
        assertTrue(player.getActions().size() > 0);
    }

    @Test
    public void workoutPlanShowsItsDays() throws Exception {
        WorkoutPlanActivity activity = Robolectric.buildActivity(WorkoutPlanActivity.class, new Intent(app(), WorkoutPlanActivity.class)
                .putExtra("str_plan_id", 8L).putExtra("str_plan_name", "Plan")).setup().get();
        drain();
        assertEquals("3", ((TextView) activity.findViewById(ViewIds.tag1_text)).getText().toString());
    }

    @Test
    public void bodyPartsAndTheirActions() throws Exception {
        BodyPartActivity parts = Robolectric.buildActivity(BodyPartActivity.class, new Intent(app(), BodyPartActivity.class)
                .putExtra("toolbar_title", "Parts")).setup().get();
        drain();
        assertTrue(((RecyclerView) parts.findViewById(ViewIds.rv_body_part_list)).getAdapter().getItemCount() > 0);
        BodyPartActionActivity actions = Robolectric.buildActivity(BodyPartActionActivity.class, new Intent(app(), BodyPartActionActivity.class)
                .putExtra("part_id", 3L).putExtra("toolbar_title", "Legs")).setup().get();
        drain();
        assertEquals(1, ((RecyclerView) actions.findViewById(ViewIds.rv_body_part_list)).getAdapter().getItemCount());
    }

    @Test
    public void knowledgeListAndDetail() throws Exception {
        app().userProfile.userId = 5;
        KnowledgeListActivity list = Robolectric.buildActivity(KnowledgeListActivity.class, new Intent(app(), KnowledgeListActivity.class)).setup().get();
        drain();
        assertTrue(unnamed.KnowledgeAdapter.isPurchased(41L));
        KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, new Intent(app(), KnowledgeDetailActivity.class)
                .putExtra("str_id", 41L).putExtra("str_title", "Body")).setup().get();
        drain();
        assertTrue(((TextView) detail.findViewById(ViewIds.text_detail)).getText().length() > 0);
    }
}
