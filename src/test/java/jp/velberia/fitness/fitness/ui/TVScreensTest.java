/*
 * Drives the TV activities under Robolectric and checks what each screen shows and which activity
 * it starts next. waitFor is the common wait: it alternates real sleeps with main-looper idles, so
 * work on other threads and answers from the server started by AppTestBase can reach the UI.
 * browse and splash build on it to bring a screen to a known state. Every test reads the one
 * application returned by app(), including its dataStore, preferences and premium state. The intro
 * test runs splash twice, and the second run depends on the state left by the first intro's
 * button.
 */
package jp.velberia.fitness.fitness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.velberia.fitness.fitness.AppTestBase;
import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;
import jp.velberia.fitness.fitness.TVMainActivity;
import unnamed.AccountHelper;
import unnamed.CourseCardView;
import unnamed.CourseItem;
import unnamed.DatabaseManager;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * The TV (leanback) jobs against the replacement server: splash, browse, settings, search, course
 * detail and its play gate, premium (unpaid with the billing stand-in, verified for a purchase the
 * test owns) and the first-show screen.
 * The server's seed lists the categories Strength (courses 1 and 2) and Cardio (course 1; its
 * course 3 is not subscribable, so it is not shown); course 1 is a trial course
 * (firetv_trial 1), course 2 is locked (firetv_trial 0).
 */
@RunWith(RobolectricTestRunner.class)
public class TVScreensTest extends AppTestBase {

    /**
     * The application built by Robolectric for the current test; the tests read its caches,
     * preferences and premium state directly.
     */
    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets worker tasks and the server answer, then runs the main looper, until done (at most 10 s). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // done is checked before each sleep, so the loop exits as soon as the condition holds and
        // otherwise stops after 100 rounds of 100 ms.
        for (int i = 0; i != 100 && !done.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // One last check after the loop, so a condition that became true during the final idle
        // still passes; otherwise the test fails here.
        assertTrue(done.call());
    }

    /**
     * Looks the fragment up in the activity's support fragment manager by container or fragment
     * id; it is null if nothing is attached there.
     */
    private static Fragment fragment(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    private static String nextStarted(Activity activity) {
        // Takes the next recorded start off the shadow's queue, so repeated calls on one activity
        // return its starts in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    private static TVCategoryFragment browse(TVCategoryActivity activity) throws Exception {
        TVCategoryFragment browse = (TVCategoryFragment) fragment(activity, R.id.category_fragment);
        // Two rows come from the seed's categories; the browse test finds four items in the third
        // row.
        waitFor(() -> browse.rowsAdapter.size() == 3);
        return browse;
    }

    /** Starts the splash and lets the start-up loads end after its 3 s; gives the screen it opened. */
    private static Intent splash() throws Exception {
        // setup() runs the activity through create, start and resume, which begins the start-up
        // loads.
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class, new Intent(app(), TVMainActivity.class)).setup().get();
        // Real time just past the splash's 3 s, so its timed step has run when the notification
        // below arrives.
        Thread.sleep(3100);
        // What the app config and billing loads notify; no looper time passes, so the 10 s fallback is not what leaves.
        DatabaseManager.notifyChange2("dummy_billing");
        ShadowLooper.idleMainLooper();
        // The splash finishes itself once it has started the next screen, which the shadow then
        // reports.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A fresh TV start opens the intro, whose button opens the browser; later starts open the browser. */
    @Test
    public void splashOpensTheIntroUntilItsButtonWasPressedThenTheBrowser() throws Exception {
        Intent intro = splash();
        // On a fresh start the first screen is the intro.
        assertEquals(TVFirstShowActivity.class.getName(), intro.getComponent().getClassName());
        TVFirstShowActivity activity = Robolectric.buildActivity(TVFirstShowActivity.class, intro).setup().get();
        // onClick is called directly with the intro's button view, with no touch event involved.
        activity.onClick(activity.findViewById(ViewIds.premium_button));
        assertEquals(TVCategoryActivity.class.getName(), nextStarted(activity));
        // This second splash runs in the same test, so it sees the state the button press left and
        // goes straight to the browser.
        assertEquals(TVCategoryActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void browseShowsOneRowPerCategoryAndOpensACourse() throws Exception {
        TVCategoryActivity activity = Robolectric.buildActivity(TVCategoryActivity.class, new Intent(app(), TVCategoryActivity.class)).setup().get();
        TVCategoryFragment browse = browse(activity);
        // Row 0 is the first category in the seed's order; its header carries the category name.
        ListRow strength = (ListRow) browse.rowsAdapter.get(0);
        assertEquals("Strength", strength.getHeaderItem().getName());
        assertEquals(2, strength.getAdapter().size());
        assertEquals(1, ((ListRow) browse.rowsAdapter.get(1)).getAdapter().size());
        assertEquals(4, ((ListRow) browse.rowsAdapter.get(2)).getAdapter().size());
        // Loading the browser stores the category list in the application's cache under
        // all_category; the settings test then checks that clearing the cache removes this entry.
        assertNotNull(app().dataStore.getHash("all_category"));

        // A course card holder and the first item of the Strength row (course 1) are handed to the
        // click handler as a real click would hand them.
        browse.handleItemClick(new Presenter.ViewHolder(new CourseCardView(activity)), strength.getAdapter().get(0), null, strength);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TVCourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the clicked CourseItem as a parcelable under str_simple_course.
        assertEquals(1, ((CourseItem) detail.getParcelableExtra("str_simple_course")).id);
    }

    @Test
    public void settingsRowOpensAboutTermsPolicyAndClearsTheCacheOnlyOnConfirm() throws Exception {
        TVCategoryActivity activity = Robolectric.buildActivity(TVCategoryActivity.class, new Intent(app(), TVCategoryActivity.class)).setup().get();
        TVCategoryFragment browse = browse(activity);

        // Settings entries are identified by their label text, so the label string is passed as
        // the item, with no holder and no row.
        browse.handleItemClick(null, activity.getString(StringResourceIds.setting_about_fysta), null, null);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity));
        browse.handleItemClick(null, activity.getString(StringResourceIds.about_button_rule), null, null);
        // The -1 default makes a missing page_id fail; the rule page is 0 and the policy page is
        // 1.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("page_id", -1));
        browse.handleItemClick(null, activity.getString(StringResourceIds.about_button_policy), null, null);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("page_id", -1));

        browse.handleItemClick(null, activity.getString(StringResourceIds.setting_clear_cache), null, null);
        // Clearing the cache first puts a confirm dialog in main_frame; waitFor gives its
        // transaction time to commit.
        waitFor(() -> fragment(activity, ViewIds.main_frame) instanceof AccountHelper.ConfirmDialogFragment);
        // Nothing is removed while the dialog is only showing.
        assertNotNull(app().dataStore.getHash("all_category"));
        ((AccountHelper.ConfirmDialogFragment) fragment(activity, ViewIds.main_frame)).callback.onConfirm();
        // Only the confirm callback removes the cached category list.
        assertNull(app().dataStore.getHash("all_category"));
    }

    @Test
    public void searchMatchesCategoryAndCourseNamesAndShowsNoResult() throws Exception {
        TVSearchActivity activity = Robolectric.buildActivity(TVSearchActivity.class, new Intent(app(), TVSearchActivity.class)).setup().get();
        TVSearchFragment search = activity.searchFragment;
        // Queries are matched against the loaded categories, so the test waits for them before
        // typing.
        waitFor(() -> search.hasCategories);

        // A category name brings up that category's two courses in the first result row.
        search.onQueryTextChange("Strength");
        assertEquals(2, ((ListRow) search.rowsAdapter.get(0)).getAdapter().size());
        // A course name matches too: only Morning Basics contains Morning.
        search.onQueryTextChange("Morning");
        assertEquals(1, ((ListRow) search.rowsAdapter.get(0)).getAdapter().size());
        search.onQueryTextChange("Boxing");
        // With no match the first row stays, but its header becomes the no-result text and its
        // adapter is empty.
        assertFalse(search.hasResults);
        assertEquals(activity.getString(StringResourceIds.tv_search_no_result), ((ListRow) search.rowsAdapter.get(0)).getHeaderItem().getName());
        assertEquals(0, ((ListRow) search.rowsAdapter.get(0)).getAdapter().size());
    }

    @Test
    public void courseDetailBuildsItsRowsAndSendsALockedCourseToPremium() throws Exception {
        // Course 2 is a locked course in the seed; only id and name are set, and the detail screen
        // loads the rest itself.
        CourseItem item = new CourseItem();
        item.id = 2;
        item.name = "Upper Body Power";
        Intent intent = new Intent(app(), TVCourseDetailActivity.class).putExtra("str_simple_course", item);
        TVCourseDetailActivity activity = Robolectric.buildActivity(TVCourseDetailActivity.class, intent).setup().get();
        TVCourseDetailFragment details = (TVCourseDetailFragment) fragment(activity, ViewIds.details_fragment);
        // The detail comes from course/detail; course_detail_2 reloads it into the rows.
        waitFor(() -> details.rowsAdapter.size() >= 2);
        // Row 1 of the detail holds three items for course 2.
        assertEquals(3, ((ListRow) details.rowsAdapter.get(1)).getAdapter().size());

        // Without premium, the locked course cannot play.
        assertFalse(app().hasPremium());
        // Action id 1 with the play label stands for pressing play on the detail screen.
        details.onActionClicked(new Action(1L, activity.getString(StringResourceIds.fire_tv_course_play)));
        assertEquals(TVPremiumActivity.class.getName(), nextStarted(activity));
    }

    /**
     * Checks that a text keeps at least the 4.5:1 WCAG contrast against the drawable behind its
     * box.
     */
    private static void assertReadable(Activity activity, int text, int box) throws Exception {
        // The shadow gives the resource id the background drawable was inflated from, so the same
        // image can be decoded as raw bytes.
        int art = shadowOf(activity.findViewById(box).getBackground()).getCreatedFromResId();
        // ImageIO decodes the raw resource, and the pixel at (24, 24) is taken as the box colour
        // behind the text.
        int colour = ImageIO.read(activity.getResources().openRawResource(art)).getRGB(24, 24);
        // calculateContrast needs an opaque background, so a translucent pixel would make it throw
        // instead of failing the assert.
        assertTrue(ColorUtils.calculateContrast(((TextView) activity.findViewById(text)).getCurrentTextColor(), colour) >= 4.5);
    }

    @Test
    public void premiumListsThePlansLeavesAnUnpaidGuestFreeAndVerifiesAnOwnedSubscription() throws Exception {
        // The plan product ids are set in preferences before the screen is built.
        app().preferences.setPremiumMonthly("jp.velberia.fitness.fitness.android.monthly");
        app().preferences.setPremiumYearly("jp.velberia.fitness.fitness.android.yearly");
        TVPremiumActivity activity = Robolectric.buildActivity(TVPremiumActivity.class, new Intent(app(), TVPremiumActivity.class)).setup().get();
        // Runs the work posted during setup so the plan texts are bound before they are read.
        ShadowLooper.idleMainLooper();
        assertFalse(((TextView) activity.findViewById(ViewIds.monthly_detail)).getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(ViewIds.yearly_comment)).getText().toString().isEmpty());
        // the unselected plan's texts stand out from its box, whichever plan is chosen
        assertReadable(activity, ViewIds.monthly_title, ViewIds.monthly_layout);
        // At start, monthly is the unselected plan; DPAD left moves the choice to monthly and
        // leaves yearly unselected.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertReadable(activity, ViewIds.yearly_title, ViewIds.yearly_layout);

        activity.findViewById(ViewIds.premium_button).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing the buy button without paying grants no premium and keeps the screen open.
        assertFalse(app().hasPremium());
        assertFalse(activity.isFinishing());

        // The guest's own purchase (the test's) is verified by the server, which authorizes the TV.
        // (the monthly plan, chosen above)
        waitFor(() -> app().monthlyDetails != null);
        // buyOnPremiumScreen runs the purchase and server check on this screen with the monthly
        // plan.
        buyOnPremiumScreen(activity, "monthly", "tv-premium");
    }
}
