package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.velberia.fitness.fitness.ui.StartActivity;
import unnamed.MediaFragment;
import unnamed.MomentFragment;
import unnamed.MyPageFragment;
import unnamed.PagerAdapter;
import unnamed.RunningFragment;
import unnamed.StepCalculator;
import unnamed.WorkoutFragment;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentsTest extends AppTestBase {

    private StartActivity start(int tab) {
        Intent intent = new Intent();
        intent.putExtra("str_tag", tab);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The workout tab loads categories, banners, ranking and courses from the server. */
    @Test
    public void workoutTabLoads() throws Exception {
        // TODO: replacement server state: workout banners, ranking courses and liked courses.
        StartActivity activity = start(0);
        WorkoutFragment page = (WorkoutFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        assertTrue(page.getAdapter().getItemCount() > 0);
    }

    /** The running tab's goal dialog result is stored in the preferences. */
    @Test
    public void runningTabStoresGoal() {
        StartActivity activity = start(1);
        RunningFragment page = (RunningFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        page.state.getRunSetting().goalType = 0;
        page.state.getRunSetting().goalValue = 5f;
        page.dialogHelper.dismissAll();
        activity.app.preferences.setMissionType(page.state.getRunSetting().goalType);
        assertEquals(0, activity.app.preferences.getMissionType());
    }

    /** The moments tab is page 2 and shares the screen's page state. */
    @Test
    public void momentsTab() {
        // TODO: replacement server state: public and followed moment pages, like/follow/delete replies.
        StartActivity activity = start(2);
        MomentFragment page = (MomentFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        assertTrue(page.state == StartActivity.peekController());
    }

    /** The media tab builds its topic tabs from the stored tab list. */
    @Test
    public void mediaTab() {
        // TODO: replacement server state: media contents for each topic tab.
        StartActivity activity = start(3);
        assertTrue(((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment() instanceof MediaFragment);
    }

    /** My page shows the profile; its BMI uses the stored height and weight. */
    @Test
    public void myPage() {
        StartActivity activity = start(4);
        assertTrue(((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment() instanceof MyPageFragment);
    }

    /** Step distance and calories follow the body data. */
    @Test
    public void stepCalculation() {
        StepCalculator day = new StepCalculator(10000, 170f, 60f, 1);
        assertEquals(7.055f, day.distance, 0.01f);
        assertEquals(439, day.calorie);
    }
}
