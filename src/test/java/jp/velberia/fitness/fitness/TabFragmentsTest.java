/*
 * Tests each of the main screen's five tabs (workout, running, moments, media and my page) against
 * the test server, through StartActivity opened on a chosen tab. Data is set up through the app's
 * own serverApi and dataStore: accounts, moments, follows, reminders and weight rows. The tests
 * then assert what the tab's views show or what it stores. Text is found by laying out the decor
 * view at a fixed size and walking the tree, so lists create their rows before they are searched.
 * The moments tests must open the feed through startFeed, which accepts the policy consent. logIn
 * points the shared app profile at a fresh account, so rows posted before it belong to other
 * users.
 */
package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.ui.ChartDetailActivity;
import jp.velberia.fitness.fitness.ui.MomentDetailActivity;
import jp.velberia.fitness.fitness.ui.PremiumActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import unnamed.ExerciseRecord;
import unnamed.MediaFragment;
import unnamed.Moment;
import unnamed.UserProfile;
import unnamed.MyPageFragment;
import unnamed.PagerAdapter;
import unnamed.Reminder;
import unnamed.RunningFragment;
import unnamed.StepCalculator;
import unnamed.ViewIds;
import unnamed.WorkoutFragment;

/** The main screen's five tabs, each loading from AppTestBase's replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentsTest extends AppTestBase {

    /**
     * str_tag chooses the tab the screen opens on; idling after setup applies what its start
     * posted.
     */
    private StartActivity start(int tab) {
        Intent intent = new Intent();
        intent.putExtra("str_tag", tab);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** As waitFor, for a costly check: at most ~5 s in 10 tries. */
    private static boolean waitForSlow(BooleanSupplier condition) throws InterruptedException {
        // Ten rounds of 500 ms give up after about 5 s.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(500);
            // Idling before each check applies UI updates that background loads posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a laid-out text view of the screen shows the text. */
    private static boolean shows(StartActivity activity, String text) {
        return shows(activity, text, true);
    }

    /** visibleOnly false: whether any text view of the screen holds the text (bound, shown or not). */
    private static boolean shows(StartActivity activity, String text, boolean visibleOnly) {
        View root = activity.getWindow().getDecorView();
        // An exact 1080 × 1920 measure and layout makes views report as shown and lets lists
        // create and bind their visible rows before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text, visibleOnly);
    }

    private static boolean find(View view, String text, boolean visibleOnly) {
        // The match is a substring check, so a row only needs to contain the text, not equal it.
        if (view instanceof TextView && (view.isShown() || !visibleOnly) && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        // The search is depth-first through every child and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text, visibleOnly)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The workout tab loads banners, ranking and recommended courses (and the categories) from the server and caches them. */
    @Test
    public void workoutTabLoads() throws Exception {
        StartActivity activity = start(0);
        WorkoutFragment page = (WorkoutFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        // 2 | 4 | 16 = 22; all three bits must be set, one for each of banners, ranking and
        // recommended courses, before the lists are read.
        assertTrue(waitFor(() -> (page.state.workoutFlag & (2 | 4 | 16)) == (2 | 4 | 16)));
        assertTrue(page.state.getWorkoutBanners().size() > 0);
        assertTrue(page.state.getRankingCourses().length > 0);
        assertTrue(page.state.getRecommendCourses().size() > 0);
        // The categories are cached by a separate load, so this key is waited for on its own.
        assertTrue(waitFor(() -> !TextUtils.isEmpty(activity.app.dataStore.getHash("all_category"))));
        assertTrue(!TextUtils.isEmpty(activity.app.dataStore.getHash("new_banner_list")));
        assertTrue(!TextUtils.isEmpty(activity.app.dataStore.getHash("recommended_courses")));
    }

    /** The running tab's goal dialog stores the chosen goal: 30 minutes is kept as 1800 s. */
    @Test
    public void runningTabStoresGoal() {
        StartActivity activity = start(1);
        RunningFragment page = (RunningFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        // The goal button opens the dialog that becomes the latest shown dialog.
        page.getView().findViewById(ViewIds.running_goal_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(ViewIds.radioButton_time)).performClick();
        ((TextView) dialog.findViewById(ViewIds.timeInput)).setText("30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the time option stores mission type 1.
        assertEquals(1, activity.app.preferences.getMissionType());
        // The 30 entered in minutes is stored as 30 × 60 = 1800 s.
        assertEquals(1800f, activity.app.preferences.getMissionTimeValue(), 0.01f);
    }

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs the app's own profile in as a new account. */
    private static long logIn() {
        // The previous id is cleared before register fills the app's profile with the new account,
        // whose id is returned.
        app().userProfile.userId = -1;
        return register("tabs", app().userProfile).userId;
    }

    /** Posts a moment as the session's user and returns its server id. */
    private static long post(String text) {
        Moment draft = new Moment();
        draft.content = text;
        // Posting sends empty lists as the extra arguments; a code of 1 counts as success, and the
        // draft's serverId filled by the post is returned.
        assertEquals(1, app().serverApi.postMoment(draft, new ArrayList(), new ArrayList()).code);
        return draft.serverId;
    }

    /** Opens the moments tab and accepts its policy consent. */
    private StartActivity startFeed() {
        StartActivity activity = start(2);
        AlertDialog consent = null;
        // The consent is the showing dialog that has a checkbox; if several match, the last one
        // found is used.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(ViewIds.checkbox) != null) {
                consent = (AlertDialog) shown;
            }
        }
        ((CheckBox) consent.findViewById(ViewIds.checkbox)).setChecked(true);
        // The box must be ticked before OK for the consent to count.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    /** The feed's laid-out row that shows the text, or null. */
    private static View row(StartActivity activity, String text) {
        // Calling shows lays out the screen first, so the list's rows exist before they are
        // searched.
        shows(activity, text);
        RecyclerView list = activity.findViewById(ViewIds.moment_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text, true)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The public page shows everyone's moments, the followed page only the followed user's; a row opens its moment. */
    @Test
    public void momentsFeedLoadsPublicAndFollowedPages() throws Exception {
        // The friend and then a stranger each post as the session's user before the app's own
        // account is created.
        long friend = register("tabs", new UserProfile()).userId;
        long friendsMoment = post("Friend's morning run");
        register("tabs", new UserProfile());
        post("Stranger's yoga");
        logIn();
        // The new account follows the friend, passing 1 as the follow argument.
        assertEquals(1, app().serverApi.followUser(friend, 1, app().userProfile).code);
        StartActivity activity = startFeed();
        assertTrue(waitForSlow(() -> shows(activity, "Friend's morning run") && shows(activity, "Stranger's yoga")));
        View page = ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment().getView();
        ((TabLayout) page.findViewById(ViewIds.tabs)).getTabAt(1).select();
        assertTrue(waitForSlow(() -> shows(activity, "Friend's morning run") && !shows(activity, "Stranger's yoga")));
        row(activity, "Friend's morning run").findViewById(ViewIds.moment_layout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), opened.getComponent().getClassName());
        // str_id carries the moment's server id to the detail screen.
        assertEquals(friendsMoment, opened.getLongExtra("str_id", 0));
    }

    /** A row's like icon likes the moment and its follow text follows the author, on the server and in the kept ids. */
    @Test
    public void momentsFeedLikesAndFollows() throws Exception {
        long author = register("tabs", new UserProfile()).userId;
        long id = post("Evening ride");
        logIn();
        StartActivity activity = startFeed();
        assertTrue(waitForSlow(() -> row(activity, "Evening ride") != null));
        row(activity, "Evening ride").findViewById(ViewIds.image_like).performClick();
        // Without a subscription, the like opens the premium screen instead of liking.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        subscribe();
        // After subscribing, the row is looked up again, because the list may have rebound it in
        // the meantime.
        assertTrue(waitForSlow(() -> row(activity, "Evening ride") != null));
        row(activity, "Evening ride").findViewById(ViewIds.image_like).performClick();
        assertTrue(waitFor(() -> Moment.parseIds(app().dataStore.getHash("liked_moments")).contains(id)));
        // The server now counts exactly one like for the moment.
        assertEquals(1, ((Moment) app().serverApi.getMoment(id).data).likeCount);
        row(activity, "Evening ride").findViewById(ViewIds.follow_status).performClick();
        assertTrue(waitFor(() -> Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(author)));
    }

    /** One's own moment is deleted only after the snackbar's action and the dialog's OK. */
    @Test
    public void momentsFeedDeletesOwnMomentAfterBothConfirmations() throws Exception {
        logIn();
        long id = post("My plank");
        StartActivity activity = startFeed();
        assertTrue(waitForSlow(() -> row(activity, "My plank") != null));
        row(activity, "My plank").findViewById(ViewIds.moment_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's action is the first confirmation; the moment must still exist after it.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A userId of -1 is how the server reports a deleted moment, so anything else means it is
        // still present.
        assertNotEquals(-1, ((Moment) app().serverApi.getMoment(id).data).userId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only OK on the dialog actually deletes the moment on the server.
        assertTrue(waitFor(() -> ((Moment) app().serverApi.getMoment(id).data).userId == -1));
        assertTrue(waitForSlow(() -> !shows(activity, "My plank")));
    }

    /** The media tab builds its topic tabs and loads the first tab's page. */
    @Test
    public void mediaTabLoadsItsPage() throws Exception {
        // The tabs are read once, from the configuration the application's start-up load stores.
        assertTrue(waitFor(() -> !TextUtils.isEmpty(app().preferences.getMediaTags())));
        StartActivity activity = start(3);
        MediaFragment page = (MediaFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        // The page waits for its topic tabs to be built before looking for the first tab's
        // content.
        assertTrue(waitFor(() -> page.tabKeys.size() > 0));
        assertTrue(waitForSlow(() -> shows(activity, "Stretch after training")));
    }

    /** My page shows the signed-in user's name, today's reminder with its course, and its BMI entry opens the BMI chart. */
    @Test
    public void myPageShowsTheProfileBmiAndTodaysSchedule() throws Exception {
        long me = logIn();
        UserProfile named = new UserProfile();
        named.userName = "Runner Jo";
        named.height = 170f;
        // 1 | 16 = 17 selects which profile fields are sent, here the name and the height.
        assertEquals(1, app().serverApi.editProfile(1 | 16, named, app().userProfile).code);
        Reminder reminder = new Reminder();
        Calendar time = Calendar.getInstance();
        // Calendar months count from 0, so month 1 is February; only the 07:30 local time matters
        // for the display.
        time.set(1970, 1, 1, 7, 30, 0);
        reminder.time = time.getTimeInMillis() / 1000;
        // 127 = 0b1111111 sets all seven weekday bits, so today is always scheduled.
        reminder.weeks = 127;
        reminder.courseIds = "1";
        reminder.userId = me;
        // The date range runs from 86400 s before now to 86400 s after, so today always falls
        // inside it.
        reminder.startDate = System.currentTimeMillis() / 1000 - 86400;
        reminder.endDate = System.currentTimeMillis() / 1000 + 86400;
        reminder.uuid = UUID.randomUUID().toString();
        assertTrue(app().dataStore.insertReminder(reminder));
        ExerciseRecord weight = new ExerciseRecord();
        weight.reps = 1;
        weight.sets = 2;
        weight.weight = 62.5f;
        weight.durationMillis = System.currentTimeMillis();
        assertTrue(app().dataStore.saveWeightRecord(weight));
        app().preferences.setWeight(62.5f);
        StartActivity activity = start(4);
        assertTrue(((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment() instanceof MyPageFragment);
        // "Morning Basics" is expected as the name shown for course 1 from courseIds.
        assertTrue(waitForSlow(() -> shows(activity, "Runner Jo") && shows(activity, "07:30") && shows(activity, "Morning Basics")));
        activity.findViewById(ViewIds.bmi_layout).performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped until the chart's explicit intent is reached.
        while (chart != null && chart.getComponent() == null) {
            chart = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ChartDetailActivity.class.getName(), chart.getComponent().getClassName());
        // bmi_flag set to true asks the chart to open in its BMI view.
        assertTrue(chart.getBooleanExtra("bmi_flag", false));
    }

    /** Step distance and calories follow the body data. */
    @Test
    public void stepCalculation() {
        // The test expects 10000 steps with the other body values 170, 60 and 1 to give a distance
        // of 7.055 and 439 calories, within 0.01.
        StepCalculator day = new StepCalculator(10000, 170f, 60f, 1);
        assertEquals(7.055f, day.distance, 0.01f);
        assertEquals(439, day.calorie);
    }
}
