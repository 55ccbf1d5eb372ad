package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.ui.ChartDetailActivity;
import jp.velberia.fitness.fitness.ui.CoinDetailActivity;
import jp.velberia.fitness.fitness.ui.KnowledgeListActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import unnamed.AccountEvent;
import unnamed.DatabaseManager;
import unnamed.FileUtils;
import unnamed.MediaFragment;
import unnamed.MomentFragment;
import unnamed.MyPageFragment;
import unnamed.PagerAdapter;
import unnamed.RunningFragment;
import unnamed.StringResourceIds;
import unnamed.UserPreferences;
import unnamed.ViewIds;
import unnamed.WorkoutFragment;

/** The main screen, started from the intent MainActivity sends, against AppTestBase's server. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestBase {

    private StartActivity start(int tab) {
        Intent intent = new Intent();
        intent.putExtra("str_tag", tab);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A start that is not the first one: the tutorial was seen, so the home popup is fetched. */
    private StartActivity startSeen(int tab) {
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowTutorial(false);
        return start(tab);
    }

    private static AccountEvent.Overlay overlay(StartActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof AccountEvent.Overlay) {
                return (AccountEvent.Overlay) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Each tab shows its page, its toolbar title, and the floating menu only on my page. */
    @Test
    public void switchTabs() {
        StartActivity activity = startSeen(0);
        Class<?>[] pages = {WorkoutFragment.class, RunningFragment.class, MomentFragment.class,
                MediaFragment.class, MyPageFragment.class};
        int[] titles = {StringResourceIds.tab_workout, StringResourceIds.entry_running,
                StringResourceIds.moment_title, StringResourceIds.tab_topics, StringResourceIds.tab_my_page};
        for (int tab = 4; tab >= 0; tab--) {
            // A page's hints cover the window and take every tap: the user taps them away first.
            for (int taps = 0; taps < 20 && overlay(activity) != null; taps++) {
                overlay(activity).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            activity.selectTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
            assertTrue(String.valueOf(page), pages[tab].isInstance(page));
            assertEquals(activity.getString(titles[tab]), String.valueOf(activity.toolbar.getTitle()));
            assertEquals(tab == 4 ? View.VISIBLE : View.GONE, activity.floatMenu.getVisibility());
        }
    }

    /**
     * The drawer's coins item shows for a signed-in user up to the configuration's coin user id and
     * opens the coin detail; knowledge opens that screen; week start is chosen in its dialog; clear
     * cache empties the files.
     */
    @Test
    public void drawerItems() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(1, app.serverApi.login("coach@fitness.example", "coach-password", app.userProfile).code);
        assertTrue(waitFor(() -> app.preferences.getCoinUserId() != -1));
        // As in a new process: the static controller opens screens from this test's activity.
        StartActivity.controller = null;
        StartActivity activity = start(0);
        assertTrue(activity.coinItem.isVisible());
        activity.onNavigationItemSelected(activity.coinItem);
        assertEquals(CoinDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(new RoboMenuItem(ViewIds.wiki));
        assertEquals(KnowledgeListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onNavigationItemSelected(new RoboMenuItem(ViewIds.nav_week_start));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog weekStart = (AlertDialog) ShadowDialog.getLatestDialog();
        weekStart.getListView().performItemClick(null, 1, 1);
        weekStart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.app.preferences.getCalendarWeekStart());

        File cached = new File(FileUtils.getImageDir(), "cached.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        activity.onNavigationItemSelected(new RoboMenuItem(ViewIds.nav_clear_cache));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != weekStart && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
    }

    /** A weight from the floating menu is saved as one row for today and opens the weight chart. */
    @Test
    public void recordWeight() throws Exception {
        StartActivity activity = start(4);
        DatabaseManager database = DatabaseManager.getInstance(activity.app);
        int before = database.countWeightRecords();
        activity.onWeightValueSet(62.5f);
        assertTrue(waitFor(() -> {
            // The start's permission request is an intent without a component; the chart is the one with it.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(ChartDetailActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        }));
        activity.onWeightValueSet(63f);
        assertTrue(waitFor(() -> activity.app.preferences.getWeight() == 63f));
        assertEquals(before + 1, database.countWeightRecords());
        assertEquals(63f, activity.app.preferences.getWeight(), 0.01f);
    }

    /** With notifications off, the first start after the tutorial nudges; its OK opens the notification settings. */
    @Test
    public void pushNudgeOpensTheNotificationSettings() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        StartActivity activity = startSeen(0);
        Dialog nudge = ShadowDialog.getLatestDialog();
        assertTrue(nudge.isShowing());
        nudge.findViewById(ViewIds.push_button).performClick();
        assertTrue(waitFor(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if ("android.settings.APP_NOTIFICATION_SETTINGS".equals(next.getAction())) {
                    return true;
                }
            }
            return false;
        }));
        assertFalse(nudge.isShowing());
    }

    /** The server's home popup is shown; once closed its id is stored and the next start skips it. */
    @Test
    public void homePopupOncePerId() throws Exception {
        StartActivity activity = startSeen(0);
        // Each popup shown is closed until this screen's own was: one that an earlier test's screen
        // fetched may still arrive, and its close stores the id in that test's preferences.
        assertTrue(waitFor(() -> {
            ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
            shadowOf(Looper.getMainLooper()).idle();
            return activity.app.preferences.getPopupId() == 1;
        }));

        int shown = ShadowDialog.getShownDialogs().size();
        start(0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** A first start runs the tutorial; tapping through it clears the flag, and the next start has none. */
    @Test
    public void tutorialOnce() throws Exception {
        StartActivity activity = start(0);
        assertTrue(activity.app.preferences.isShowTutorial());
        assertTrue(waitFor(() -> overlay(activity) != null));
        for (int taps = 0; taps < 20 && activity.app.preferences.isShowTutorial(); taps++) {
            AccountEvent.Overlay overlay = overlay(activity);
            if (overlay != null) {
                overlay.performClick();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.app.preferences.isShowTutorial());
        assertNull(overlay(activity));

        StartActivity again = start(0);
        assertNull(overlay(again));
    }
}
