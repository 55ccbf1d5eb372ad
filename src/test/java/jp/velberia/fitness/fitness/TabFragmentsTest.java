package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.ui.StartActivity;
import unnamed.MediaFragment;
import unnamed.MomentApi;
import unnamed.UserProfile;
import unnamed.MyPageFragment;
import unnamed.PagerAdapter;
import unnamed.RunningFragment;
import unnamed.StepCalculator;
import unnamed.ViewIds;
import unnamed.WorkoutFragment;

/** The main screen's five tabs, each loading from AppTestBase's replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentsTest extends AppTestBase {

    private StartActivity start(int tab) {
        Intent intent = new Intent();
        intent.putExtra("str_tag", tab);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** As waitFor, for a costly check: at most ~5 s in 10 tries. */
    private static boolean waitForSlow(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(500);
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
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text, visibleOnly);
    }

    private static boolean find(View view, String text, boolean visibleOnly) {
        if (view instanceof TextView && (view.isShown() || !visibleOnly) && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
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
        assertTrue(waitFor(() -> (page.state.workoutFlag & (2 | 4 | 16)) == (2 | 4 | 16)));
        assertTrue(page.state.getWorkoutBanners().size() > 0);
        assertTrue(page.state.getRankingCourses().length > 0);
        assertTrue(page.state.getRecommendCourses().size() > 0);
        assertTrue(waitFor(() -> !TextUtils.isEmpty(activity.app.dataStore.getHash("all_category"))));
        assertTrue(!TextUtils.isEmpty(activity.app.dataStore.getHash("new_banner_list")));
        assertTrue(!TextUtils.isEmpty(activity.app.dataStore.getHash("recommended_courses")));
    }

    /** The running tab's goal dialog stores the chosen goal: 30 minutes is kept as 1800 s. */
    @Test
    public void runningTabStoresGoal() {
        StartActivity activity = start(1);
        RunningFragment page = (RunningFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        page.getView().findViewById(ViewIds.running_goal_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(ViewIds.radioButton_time)).performClick();
        ((TextView) dialog.findViewById(ViewIds.timeInput)).setText("30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.app.preferences.getMissionType());
        assertEquals(1800f, activity.app.preferences.getMissionTimeValue(), 0.01f);
    }

    /** After the policy consent, the moments tab loads the public page from the server and shows its moment. */
    @Test
    public void momentsTabShowsThePublicPage() throws Exception {
        StartActivity activity = start(2);
        AlertDialog consent = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(ViewIds.checkbox) != null) {
                consent = (AlertDialog) shown;
            }
        }
        ((CheckBox) consent.findViewById(ViewIds.checkbox)).setChecked(true);
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitForSlow(() -> shows(activity, "Good morning! Start the day")));
    }

    /** The media tab builds its topic tabs and loads the first tab's page. */
    @Test
    public void mediaTabLoadsItsPage() throws Exception {
        StartActivity activity = start(3);
        MediaFragment page = (MediaFragment) ((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment();
        assertTrue(waitFor(() -> page.tabKeys.size() > 0));
        assertTrue(waitForSlow(() -> shows(activity, "Stretch after training")));
    }

    /** My page binds the logged-in user's profile into its header. */
    @Test
    public void myPageShowsTheProfile() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The start's background jobs (run while no one was logged in) finish first.
        BaseApplication.executor.shutdown();
        BaseApplication.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        BaseApplication.executor = java.util.concurrent.Executors.newCachedThreadPool();
        MomentApi api = MomentApi.getInstance(app);
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.example";
        assertEquals(1, api.sendVerifyCode(email).code);
        UserProfile profile = new UserProfile();
        assertEquals(1, api.registerMail(email, "pw", server.verificationCode(email), false, profile).code);
        app.userProfile.userId = profile.userId;
        app.userProfile.userName = "Runner Jo";
        StartActivity activity = start(4);
        assertNotNull(((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment());
        assertTrue(((PagerAdapter) activity.pager.getAdapter()).getCurrentFragment() instanceof MyPageFragment);
        assertTrue(waitForSlow(() -> shows(activity, "Runner Jo", false)));
    }

    /** Step distance and calories follow the body data. */
    @Test
    public void stepCalculation() {
        StepCalculator day = new StepCalculator(10000, 170f, 60f, 1);
        assertEquals(7.055f, day.distance, 0.01f);
        assertEquals(439, day.calorie);
    }
}
