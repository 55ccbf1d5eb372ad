/*
 * Tests the application object against the test server: whether an owned subscription grants
 * premium, how workout duration raises the level while offline, how a stale serial activation is
 * revoked, and whether the session start uploads pending rows. Tests swap the static
 * BaseApplication.executor for a direct executor, or a drained and renewed pool in logIn, and
 * tearDown puts a fresh cached pool back. tearDown also clears the billing client's test purchase,
 * so neither the executor nor the purchase carries into a later test. Each test reaches the
 * application through RuntimeEnvironment, and logIn must run before anything that needs a server
 * account.
 */
package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executors;

import unnamed.CourseLog;
import unnamed.DatabaseManager;
import unnamed.MomentApi;
import unnamed.UserProfile;

/** The application as the manifest creates it, against the stand-ins and AppTestBase's replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest extends AppTestBase {
    private BaseApplication app;

    @Before
    public void setUp() {
        // The application Robolectric built from the manifest; idling the main looper runs the
        // messages its start-up posted, so each test begins after them.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // A test may leave a direct or shut-down executor here; a new cached pool gives the next
        // test a normal background executor.
        BaseApplication.executor = Executors.newCachedThreadPool();
        // Clears the purchase set by the subscription test so later billing queries find none.
        com.android.billingclient.api.BillingClient.setTestPurchase(null, null);
    }

    /** Registers a new account on the server and makes it the app's logged-in user. */
    private UserProfile logIn() throws InterruptedException {
        // The start's background jobs (run while no one was logged in) finish first.
        BaseApplication.executor.shutdown();
        // Waits at most 10 s and ignores the result, so a job still running after that keeps going
        // on the old pool.
        BaseApplication.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        // A shut-down executor rejects new tasks, so later background work needs this fresh pool.
        BaseApplication.executor = Executors.newCachedThreadPool();
        MomentApi api = MomentApi.getInstance(app);
        // Eight characters of a random UUID make each address new, so repeated logins never
        // register the same email twice on the shared server.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.example";
        assertEquals(1, api.sendVerifyCode(email).code);
        UserProfile profile = new UserProfile();
        // The server recorded the code it issued for this address, so registration can complete
        // without a mailbox.
        assertEquals(1, api.registerMail(email, "pw", server.verificationCode(email), false, profile).code);
        // Only the new id is copied; the rest of the app's profile stays as it was.
        app.userProfile.userId = profile.userId;
        return profile;
    }

    private boolean subscriptionsConfigured() {
        // The monthly product id stays empty until the application's configuration load stores it.
        return !TextUtils.isEmpty(app.preferences.getPremiumMonthly());
    }

    @Test
    public void ownedSubscriptionSetByTheTestMakesPremium() throws Exception {
        // Without the product id, the purchase below would have nothing to match against.
        assertTrue(waitFor(this::subscriptionsConfigured));
        com.android.billingclient.api.BillingClient.setTestPurchase("subs", new Purchase(
                "{\"productIds\":[\"jp.velberia.fitness.fitness.android.monthly\"],\"purchaseState\":0,\"purchaseToken\":\"t\"}", ""));
        // The query runs asynchronously, so premium is polled rather than asserted at once.
        app.querySubscriptions(true);
        assertTrue(waitFor(app::hasPremium));
    }

    @Test
    public void durationPastALevelRaisesItOnceAndOfflineMarksTheUpload() {
        // With no active network the device counts as offline, so progress cannot be sent right
        // away.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the flags ensures that the bit checked below can only come from these two
        // updates.
        app.preferences.setDataNeedUpload(0);
        app.preferences.setFitnessLevels("[{\"level\":1,\"fitness_time\":10,\"coin\":5,\"level_image\":\"\"},"
                + "{\"level\":2,\"fitness_time\":30,\"coin\":10,\"level_image\":\"\"}]");
        app.userProfile.workoutLevel = 0;
        // The coins are read before the updates and asserted unchanged afterwards, even though
        // level 1 lists a coin value of 5.
        int coins = app.userProfile.coin;
        // The two calls pass 900 s and then 1200 s, and the test expects the level to end at 1,
        // not 2.
        app.updateDurationProgress(15 * 60);
        app.updateDurationProgress(20 * 60);
        assertEquals(1, app.userProfile.workoutLevel);
        assertEquals(1, app.preferences.getWorkoutLevel());
        // Masking with 2 isolates that one upload bit and ignores any others set by the updates.
        assertEquals(2, app.preferences.getDataNeedUpload() & 2);
        assertEquals(coins, app.userProfile.coin);
    }

    @Test
    public void serialRecheckAfter14DaysIsRefusedAndRevokes() {
        // A direct executor runs the check's background work on this thread, so every assertion
        // below sees its result.
        BaseApplication.executor = MoreExecutors.newDirectExecutorService();
        // The request count taken beforehand lets the later comparison prove that a new activation
        // request was actually sent.
        int requests = server.activationRequestCount();
        long activated = 1_600_000_000_000L;
        app.preferences.setSerialTimestamp(activated);
        app.preferences.setSerialNumber("SERIAL");
        app.preferences.setDeviceCode("DEVICE");
        app.preferences.setSerialServerStatus(true);
        // 15 × 24 × 3600 × 1000 = 1,296,000,000 ms after activation, beyond the 14 days named in
        // the test.
        app.profileTimestamp = activated + 15L * 24 * 3600 * 1000;
        app.checkSerialNumber();
        assertTrue(server.activationRequestCount() > requests);
        assertFalse(app.hasPremium());
        assertTrue(app.authFailed);
        // A refused recheck resets the stored activation time to 0 and removes the serial number.
        assertEquals(0L, app.preferences.getSerialTimestamp());
        assertNull(app.preferences.getSerialNumber());
    }

    @Test
    public void loggedInSessionStartUploadsTheRowsAndMarksThemSynced() throws Exception {
        // Logging in first drains the start-up jobs that ran while no user was signed in.
        logIn();
        DatabaseManager database = DatabaseManager.getInstance(app);
        CourseLog log = new CourseLog();
        log.uuid = UUID.randomUUID().toString();
        log.courseId = 1;
        log.sectionId = 11;
        log.completePercent = 100;
        log.totalTime = 300;
        log.endTime = System.currentTimeMillis();
        // The saved row starts unsynced, which is the state the session start must clear.
        assertTrue(database.saveExerciseRecord(log));
        app.sessionTracker.trackEvent("test", "tracked");

        // Resuming an activity through the app's own lifecycle callbacks is what starts a session
        // and its upload.
        app.lifecycleCallbacks.onActivityResumed(Robolectric.buildActivity(Activity.class).get());
        // The start tracks its own "app open" after the flush, which the next session sends.
        assertTrue(waitFor(() -> database.getUnsyncedExerciseRecords().isEmpty()
                && database.getUnsyncedEventRecords().stream().noneMatch(e -> "tracked".equals(e.action))));
        // Downloading from 0 returns the new account's logs; exactly one entry with this uuid
        // shows the row arrived once.
        ArrayList<CourseLog> onServer = (ArrayList<CourseLog>) MomentApi.getInstance(app).downloadUserCourseLog(0).data;
        assertEquals(1, onServer.size());
        assertEquals(log.uuid, onServer.get(0).uuid);
    }
}
