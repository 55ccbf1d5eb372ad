/*
 * Runs course jobs under Robolectric against the test base's server: category lists and their
 * offline cache, search and its free filter, and buying a course with coins or being sent to sign
 * in or to premium. It also covers media download and the player, the feeling record that raises
 * the workout level, plan days with reminders, and body parts. Helpers build on each other: onWifi
 * sets the connection, openDetail waits for the page's own course load, and downloadAndOpenPlayer
 * downloads the media, registers the clips with ShadowMediaPlayer and opens the player.
 * reportCueLoaded completes the sound pool load the player waits on, and player internals are read
 * by reflection.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.FileUtils;
import unnamed.ViewIds;

/**
 * Course jobs against the replacement server (seed: categories 1-3, course 1 free and premium-only
 * with its config and media and two count cues an action, course 2 at 30 coins, course 3 at 50,
 * course 4 in no category of two 1 s actions with 1 s rests after a 1 s lead-in, plan 1 of 3
 * days, body parts, user coach@fitness.example with no coins, and the test's own coupon WELCOME50
 * for 50 coins).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseServerJobsTest extends AppTestBase {

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (the app's work runs on real threads). */
    private static void logIn() {
        // Signs the seed user in through the server API directly, with no screen, and fails unless
        // the result code is 1. Tests that skip it run signed out.
        assertEquals(1, app().serverApi.login("coach@fitness.example", "coach-password", app().userProfile).code);
    }

    /** Opens a course's detail page, which loads the course from the server itself. */
    private static CourseDetailActivity openDetail(long id) throws Exception {
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, new Intent(app(), CourseDetailActivity.class)
                .putExtra("course_id", id).putExtra("course_name", "Course " + id)).setup().get();
        // Returns once the page has its course object; buttons and cards may still be updating.
        waitFor(() -> activity.course != null);
        return activity;
    }

    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void categoryCoursesLoadAndAreCached() throws Exception {
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class, new Intent(app(), CourseListActivity.class)
                .putExtra("str_category_id", 1L).putExtra("str_category_name", "Strength")).setup().get();
        waitFor(() -> activity.courses.size() == 2);
        assertEquals(2, activity.courses.size());
        // The page also stores its result in the data store's hash cache under that key.
        assertNotNull(app().dataStore.getHash("all_category_1_0"));
    }

    @Test
    public void cachedCategoryPageShowsOffline() throws Exception {
        // Fetching through the API first fills the cache that the offline page then reads.
        assertEquals(1, app().serverApi.getCategoryCourses(1L, 0).code);
        // The host's part: no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class, new Intent(app(), CourseListActivity.class)
                .putExtra("str_category_id", 1L).putExtra("str_category_name", "Strength")).setup().get();
        waitFor(() -> activity.courses.size() == 2);
        assertEquals(2, activity.courses.size());
        // The offset advances by the two courses shown, so a further page would start after them.
        assertEquals(2, activity.offset);
    }

    @Test
    public void searchFilterKeepsTheFreeCourses() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app(), SearchActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.search_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Exact 1080 by 4000 specs give the rows room, so the header at position 0 is bound and
        // findViewHolderForAdapterPosition finds it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        android.widget.LinearLayout coins = list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.coin_list);
        // The second entry of the header's coin filter leaves only courses that cost 0 coins; one
        // seed course remains.
        coins.getChildAt(1).performClick();
        java.util.ArrayList<unnamed.CourseItem> shown = ((unnamed.CourseListAdapter) list.getAdapter()).getCourses();
        assertEquals(1, shown.size());
        assertEquals(0, shown.get(0).coin);
    }

    @Test
    public void searchListsTheCategories() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app(), SearchActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.search_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertTrue(list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void enoughCoinsBuyTheCourse() throws Exception {
        logIn();
        server.addCoupon("WELCOME50", 50, 20);
        assertEquals(1, app().serverApi.redeemCoupon("WELCOME50", app().userProfile).code);
        CourseDetailActivity activity = openDetail(2L);
        Button button = activity.findViewById(ViewIds.btn_start_player);
        waitFor(() -> button.getText().length() > 0);
        assertEquals("Buy", button.getText().toString());
        button.performClick();
        // Buying asks for confirmation first; after it the page marks the course purchased.
        confirm();
        waitFor(() -> activity.purchased);
        assertTrue(activity.purchased);
        // The coupon gave 50 coins and course 2 costs 30, leaving 50 - 30 = 20, and the button
        // turns to Start.
        assertEquals(20, app().userProfile.coin);
        assertTrue(button.getText().toString().startsWith("Start"));
    }

    @Test
    public void tooFewCoinsOpenThePremiumScreen() throws Exception {
        logIn();
        CourseDetailActivity activity = openDetail(3L);
        // Course 3 costs 50 and the seed user has no coins, so the press opens premium directly,
        // without a dialog.
        activity.findViewById(ViewIds.btn_start_player).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paidCourseLoggedOutIsSentToLogIn() throws Exception {
        CourseDetailActivity activity = openDetail(2L);
        activity.findViewById(ViewIds.btn_start_player).performClick();
        // Signed out, the press still shows a dialog, and confirming it leads to the sign-in
        // screen.
        confirm();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserEntryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void premiumOnlyCourseShowsThePremiumCard() throws Exception {
        logIn();
        CourseDetailActivity activity = openDetail(1L);
        View card = activity.findViewById(ViewIds.premium_card);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        // Subscribed (the billing stand-in's test purchase): Start replaces the card.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, next).setup().get();
        waitFor(() -> app().yearlyDetails != null);
        BillingClient.setTestPurchase("subs", new Purchase("{\"productId\":\"jp.velberia.fitness.fitness.android.yearly\","
                + "\"purchaseState\":0,\"purchaseToken\":\"premium-course-1\"}", ""));
        premium.findViewById(ViewIds.premium_button).performClick();
        Button start = activity.findViewById(ViewIds.btn_start_player);
        // The detail page updates in the background after the subscription; waiting for its Start
        // button shows the change reached that page.
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        // Reset here so later tests start without a paid subscription.
        BillingClient.setTestPurchase(null, null);
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(start.getText().toString().startsWith("Start"));
    }

    /** The host's part: a Wi-Fi connection, so a download asks nothing. */
    private static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is set by reflection for getTypeName to report
        // WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Downloads a course's media from its detail screen and opens the player from the intent it sends. */
    private static PlayerActivity downloadAndOpenPlayer(long id) throws Exception {
        onWifi();
        CourseDetailActivity activity = openDetail(id);
        waitFor(() -> activity.initOver);
        Button start = activity.findViewById(ViewIds.btn_start_player);
        // The first press starts the download, which on Wi-Fi asks no question.
        start.performClick();
        waitFor(() -> activity.isAllDownloaded());
        assertTrue(new File(FileUtils.getConfigDir() + activity.course.configFileName).exists());
        // The host's part: Robolectric's media player is told about the downloaded clips.
        java.util.List<File> clips = new java.util.ArrayList<>(java.util.Arrays.asList(new File(FileUtils.getVideoDir()).listFiles()));
        clips.addAll(java.util.Arrays.asList(new File(FileUtils.getAudioDir()).listFiles()));
        for (File file : clips) {
            // ShadowMediaPlayer needs MediaInfo for each data source; each one here is 2000 ms
            // long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        waitFor(() -> start.isEnabled());
        // Once the downloads finish, the button is enabled and the second press starts the player.
        start.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
    }

    /** The host's part: Robolectric's sound pool reports the player's count cue loaded. */
    private static void reportCueLoaded() {
        waitFor(() -> unnamed.SoundManager.instance != null && !unnamed.SoundManager.instance.soundIds.isEmpty());
        // Robolectric's sound pool reports a load only when told, and this fires the load callback
        // for the count cue's path.
        shadowOf(unnamed.SoundManager.instance.soundPool).notifyPathLoaded(FileUtils.getAudioDir() + "count.mp3", true);
    }

    @Test
    public void downloadThenPlay() throws Exception {
        // Opened from a reminder and recreated (a rotation), the page opens no start screen, and
        // its start downloads the media instead of opening the player without them.
        onWifi();
        ActivityController<CourseDetailActivity> page = Robolectric.buildActivity(CourseDetailActivity.class, new Intent(app(), CourseDetailActivity.class)
                .putExtra("course_id", 1L).putExtra("course_name", "Course 1").putExtra("from_reminder", true)).setup();
        waitFor(() -> page.get().initOver);
        page.recreate();
        waitFor(() -> page.get().initOver);
        page.get().findViewById(ViewIds.btn_start_player).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(waitFor(page.get()::isAllDownloaded));
        // A config cut short on disk is fetched again by start.
        File config = new File(FileUtils.getConfigDir() + page.get().course.configFileName);
        // Overwrites the downloaded config with a truncated JSON prefix.
        java.nio.file.Files.write(config.toPath(), "{\"sections\":".getBytes());
        CourseDetailActivity cut = openDetail(1L);
        // The new page sees the damaged config and flags that a download is needed; start then
        // fetches it again.
        waitFor(() -> cut.needsDownload);
        cut.findViewById(ViewIds.btn_start_player).performClick();
        assertTrue(waitFor(() -> cut.initOver));

        PlayerActivity player = downloadAndOpenPlayer(1L);
        // A fresh download and player for the same course end with the player holding actions.
        assertTrue(player.getActions().size() > 0);
    }

    @Test
    public void slowMotionOpensFromThePlayer() throws Exception {
        // Course 1's sections hold two count cues, so the player is not in its one-player mode.
        PlayerActivity player = downloadAndOpenPlayer(1L);
        reportCueLoaded();
        // The player layout is the first child of the content view.
        unnamed.FPlayerLayout layout = (unnamed.FPlayerLayout) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        View slow = layout.findViewById(ViewIds.slow);
        waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms, so the player's timers run.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return slow.isEnabled();
        });
        slow.performClick();
        // Paused, with the slow-motion view of the current action slid in.
        assertTrue(layout.isPlayingState());
        // After the slow press, isPlayingState is true, as it is after the controller tap in the
        // next test, and the slid-in view names the current action.
        assertEquals("Jumping jack", ((TextView) layout.findViewById(ViewIds.slow_action)).getText().toString());
    }

    @Test
    public void playerStepsPausesSwitchesBgmAndQuits() throws Exception {
        PlayerActivity player = downloadAndOpenPlayer(1L);
        reportCueLoaded();
        unnamed.FPlayerLayout layout = (unnamed.FPlayerLayout) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The clips and the count cue are prepared in the background.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // m_isReady is private, so it is read by reflection.
            return ReflectionHelpers.<Boolean>getField(layout, "m_isReady");
        });
        assertTrue(ReflectionHelpers.<Boolean>getField(layout, "m_isReady"));
        // Pause and resume with a tap on the controller.
        layout.findViewById(ViewIds.controller_layout).performClick();
        // After the controller tap isPlayingState is true and the next button shows; play turns
        // the state false again.
        assertTrue(layout.isPlayingState());
        assertEquals(View.VISIBLE, layout.findViewById(ViewIds.next).getVisibility());
        layout.findViewById(ViewIds.play).performClick();
        assertTrue(!layout.isPlayingState());
        // Next and previous groups.
        layout.findViewById(ViewIds.next).performClick();
        // Next moves to group 1, and previous moves back to group 0.
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(layout, "mGroupIndex"));
        layout.findViewById(ViewIds.pre).performClick();
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(layout, "mGroupIndex"));
        // BGM off.
        ((android.widget.Switch) layout.findViewById(ViewIds.switch_view)).setChecked(false);
        assertTrue(!app().preferences.isBgmSwitch());
        // Quit asks first.
        layout.findViewById(ViewIds.cancel).performClick();
        ShadowLooper.idleMainLooper();
        // The quit press only opens a confirmation. The player finishes after confirm, and its
        // layout is destroyed with it.
        assertTrue(!player.isFinishing());
        confirm();
        assertTrue(player.isFinishing());
        assertTrue(layout.isDestroyed());
    }

    @Test
    public void playerRunsThroughRestToTheFeelingScreenThatRaisesTheLevel() throws Exception {
        assertEquals(1, app().serverApi.getAppConfigs(4).code);
        // Trained 599 s before, 1 s short of level 1 (10 min).
        unnamed.CourseLog before = new unnamed.CourseLog();
        before.userId = app().userProfile.userId;
        before.courseId = 1;
        before.totalTime = 599;
        // The earlier record ended 86,400,000 ms, one day, ago, so it counts as a record before
        // now.
        before.endTime = System.currentTimeMillis() - 86400000L;
        assertTrue(app().dataStore.saveExerciseRecord(before));
        PlayerActivity player = downloadAndOpenPlayer(4L);
        unnamed.FPlayerLayout layout = (unnamed.FPlayerLayout) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // Lead-in, action, rest, then the second group's lead-in and action: about 6 s on the player's clock.
        View rest = ReflectionHelpers.getField(layout, "mRestView");
        waitFor(() -> {
            // 50 ms steps advance the player's clock through the lead-in and the action until the
            // rest view appears, with one section done.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return rest.getVisibility() == View.VISIBLE;
        });
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(layout, "m_sectionCountDone"));
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return player.isFinishing();
        });
        assertTrue(player.isFinishing());
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(FeelActivity.class.getName(), next.getComponent().getClassName());
        // Course 4 has two actions, so the feeling screen gets two sections.
        assertEquals(2, next.getIntExtra("section_count", 0));
        int time = next.getIntExtra("course_time", 0);
        assertTrue(time > 0);
        FeelActivity feel = Robolectric.buildActivity(FeelActivity.class, next).setup().get();
        feel.findViewById(ViewIds.feel_best).performClick();
        feel.findViewById(ViewIds.select_done).performClick();
        // 599 s plus this run's time, which is at least 1 s, reaches 600 s, the 10 minutes of
        // level 1.
        waitFor(() -> app().userProfile.workoutLevel == 1);
        java.util.ArrayList<unnamed.CourseLog> logs = app().dataStore.getExerciseRecordsBeforeNow();
        unnamed.CourseLog log = logs.get(logs.size() - 1);
        assertEquals(4L, log.courseId);
        // feel_best is stored as feel 5, and the record's total time equals the time the player
        // passed on.
        assertEquals(5, log.feel);
        assertEquals(time, log.totalTime);
        assertEquals(1, app().userProfile.workoutLevel);
    }

    @Test
    public void planDayCoursesAndJoiningSetsReminders() throws Exception {
        WorkoutPlanActivity activity = Robolectric.buildActivity(WorkoutPlanActivity.class, new Intent(app(), WorkoutPlanActivity.class)
                .putExtra("str_plan_id", 1L).putExtra("str_plan_name", "Two-week Start")).setup().get();
        TextView days = activity.findViewById(ViewIds.tag1_text);
        waitFor(() -> days.getText().length() > 0);
        assertEquals("3", days.getText().toString());
        // The day pager is the third child of the detail layout, and instantiateItem builds the
        // second day's page.
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) ((android.view.ViewGroup) activity.findViewById(ViewIds.detail_layout)).getChildAt(2);
        android.view.ViewGroup day2 = (android.view.ViewGroup) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(3, day2.getChildCount());
        // The third row of day 2 opens the detail page of course 2.
        day2.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("course_id", -1));
        activity.findViewById(ViewIds.plan_button).performClick();
        // Joining the plan writes reminders to the data store asynchronously; four are expected.
        waitFor(() -> app().dataStore.getAllReminders().size() == 4);
        assertEquals(4, app().dataStore.getAllReminders().size());
    }

    @Test
    public void bodyPartsAndTheirActions() throws Exception {
        BodyPartActivity parts = Robolectric.buildActivity(BodyPartActivity.class, new Intent(app(), BodyPartActivity.class)
                .putExtra("toolbar_title", "Parts")).setup().get();
        RecyclerView partList = parts.findViewById(ViewIds.rv_body_part_list);
        // The seed holds three body parts.
        waitFor(() -> partList.getAdapter() != null && partList.getAdapter().getItemCount() == 3);
        assertEquals(3, partList.getAdapter().getItemCount());
        BodyPartActionActivity actions = Robolectric.buildActivity(BodyPartActionActivity.class, new Intent(app(), BodyPartActionActivity.class)
                .putExtra("part_id", 2L).putExtra("toolbar_title", "Chest")).setup().get();
        // The action screen reuses the same recycler id, and part 2 has one action.
        RecyclerView actionList = actions.findViewById(ViewIds.rv_body_part_list);
        waitFor(() -> actionList.getAdapter() != null && actionList.getAdapter().getItemCount() > 0);
        assertEquals(1, actionList.getAdapter().getItemCount());
    }
}
