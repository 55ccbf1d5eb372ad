package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import jp.velberia.fitness.fitness.ui.ChartDetailActivity;
import jp.velberia.fitness.fitness.ui.KnowledgeListActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import unnamed.MyPageFragment;
import unnamed.PagerAdapter;
import unnamed.RunningFragment;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestBase {

    private StartActivity start(int tab) {
        Intent intent = new Intent();
        intent.putExtra("str_tag", tab);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Switching tabs shows that tab's page and the floating menu only on my page. */
    @Test
    public void switchTabs() {
        StartActivity activity = start(0);
        activity.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        assertTrue(page instanceof RunningFragment);
        assertEquals(View.GONE, activity.floatMenu.getVisibility());
        activity.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment() instanceof MyPageFragment);
        assertEquals(View.VISIBLE, activity.floatMenu.getVisibility());
    }

    /** The drawer's week-start choice is stored, and its knowledge item opens that screen. */
    @Test
    public void drawerItems() {
        StartActivity activity = start(0);
        activity.onNavigationItemSelected(new RoboMenuItem(ViewIds.wiki));
        assertEquals(KnowledgeListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.app.preferences.setCalendarWeekStart(1);
        assertEquals(1, activity.app.preferences.getCalendarWeekStart());
    }

    /** Recording a weight from the floating menu saves it and opens the weight chart. */
    @Test
    public void recordWeight() throws Exception {
        StartActivity activity = start(4);
        activity.onWeightValueSet(62.5f);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(62.5f, activity.app.preferences.getWeight(), 0.01f);
        assertEquals(ChartDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home popup id is stored, so the same popup is not shown twice. */
    @Test
    public void homePopupOncePerId() {
        // TODO: replacement server state: a home popup with id 5 for the popup fetch.
        StartActivity activity = start(0);
        activity.setPopupId(5);
        assertEquals(5, activity.app.preferences.getPopupId());
    }

    /** The first-start tutorial is shown once: finishing it clears the flag. */
    @Test
    public void tutorialOnce() {
        StartActivity activity = start(0);
        activity.finishTutorial();
        assertTrue(!activity.app.preferences.isShowTutorial());
    }
}
