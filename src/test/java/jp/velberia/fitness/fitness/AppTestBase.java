package jp.velberia.fitness.fitness;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.server.ReplacementServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ImageManager;
import unnamed.UserProfile;
import unnamed.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the app's tests: a replacement server on 127.0.0.1 per test class,
 * which the app reads through fitness.api.url when its singletons are made, and fresh singletons
 * for each test (Robolectric makes a new application per test but keeps the classes' statics).
 */
public abstract class AppTestBase {
    private static final String[] SINGLETONS = {"unnamed.MomentApi", "unnamed.DatabaseManager",
            "unnamed.DatabaseHelper", "unnamed.UserPreferences", "unnamed.ReminderManager",
            "unnamed.VideoDownloader", "unnamed.VideoManager", "unnamed.SoundManager",
            "unnamed.RunRecordStore", "unnamed.AppManagers"};

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper while the app's worker threads and the server answer, until the
     * condition holds (at most 10 s), then once more; tells whether it held. The condition is
     * asked once per round, so one that takes something (a started intent) may do so.
     */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                ShadowLooper.idleMainLooper();
                return true;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Passes the premium gates as a subscriber: the billing stand-in owns a subscription (the
     * test's own setTestPurchase), which the app finds once the configuration has named the
     * subscriptions. The purchase is dropped after the test.
     */
    protected static void subscribe() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertTrue(waitFor(() -> UserProfile.isBillingEnabled(app)));
        BillingClient.setTestPurchase("subs", new Purchase("{\"productIds\":[\"jp.velberia.fitness.fitness.android.monthly\"],"
                + "\"purchaseState\":0,\"purchaseToken\":\"premium-test\"}", ""));
        app.querySubscriptions(true);
        assertTrue(waitFor(app::hasPremium));
    }

    /**
     * Subscribes to the plan ("monthly" or "yearly") with a premium screen's button, the billing
     * stand-in owning the test's own purchase: the server verifies it, the screen closes with
     * RESULT_OK and the app has premium.
     */
    protected static void buyOnPremiumScreen(Activity screen, String plan, String token) throws Exception {
        BillingClient.setTestPurchase("subs", new Purchase("{\"productId\":\"jp.velberia.fitness.fitness.android." + plan + "\","
                + "\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", ""));
        screen.findViewById(ViewIds.premium_button).performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(((BaseApplication) RuntimeEnvironment.getApplication()).hasPremium());
    }

    /** Accounts registered so far; the last one is named name + accounts. */
    protected static int accounts;

    /** Registers a new account named name + a number through the app's API; the session becomes its. */
    protected static UserProfile register(String name, UserProfile profile) {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        String email = name + (++accounts) + "@fitness.example";
        assertEquals(1, app.serverApi.sendVerifyCode(email).code);
        assertEquals(1, app.serverApi.registerMail(email, "secret", server.verificationCode(email), false, profile).code);
        return profile;
    }

    @After
    public void dropTestPurchases() {
        BillingClient.setTestPurchase(null, null);
    }

    /** The app's workers end first, in the test that started them, so that none answers a later test's screen. */
    @After
    public void resetSingletons() throws Exception {
        waitFor(() -> !(BaseApplication.executor instanceof ThreadPoolExecutor)
                || ((ThreadPoolExecutor) BaseApplication.executor).getActiveCount() == 0);
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // A download that a screen started as the test ended keeps its image's name from the next test's screens.
        synchronized (ImageManager.loadingPaths) {
            ImageManager.loadingPaths.clear();
        }
    }
}
