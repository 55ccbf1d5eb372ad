package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.common.util.concurrent.MoreExecutors;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import unnamed.BillingListener;
import unnamed.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest extends AppTestBase {
    /** A server on this machine that takes every call ({"status":1}) and notes its path. */
    private static HttpServer server;
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    private BaseApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/activation", exchange -> {
            // The serial server refuses every activation.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = "{\"status\":1,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("fitness.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.setProperty("fitness.activation.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/activation");
    }

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BaseApplication.executor = Executors.newCachedThreadPool();
        com.android.billingclient.api.BillingClient.setTestPurchase(null, null);
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startsWithStandInsAndPremiumStaysFalseWhileBillingIsUnpaid() {
        assertNotNull(app.firebaseAnalytics);
        assertNotNull(app.sessionTracker);
        assertTrue(app.isBillingReady());
        app.querySubscriptions(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.premium);
        assertFalse(app.hasPremium());
    }

    @Test
    public void purchaseFlowEndsCancelledAndTellsTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] failedCode = {-99};
        app.setActivityCallback(activity, new BillingListener() {
            @Override
            public void onPurchaseSucceeded(Purchase purchase) {
            }

            @Override
            public void onPurchaseFailed(BillingResult result) {
                failedCode[0] = result.getResponseCode();
            }
        });
        app.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(null).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failedCode[0]);
        assertFalse(app.hasPremium());
    }

    @Test
    public void ownedSubscriptionSetByTheTestMakesPremium() throws Exception {
        com.android.billingclient.api.BillingClient.setTestPurchase("subs", new Purchase(
                "{\"productIds\":[\"jp.velberia.fitness.fitness.android.monthly\"],\"purchaseState\":0,\"purchaseToken\":\"t\"}", ""));
        app.querySubscriptions(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.hasPremium());
    }

    @Test
    public void durationPastALevelRaisesItOnceAndOfflineMarksTheUpload() {
        goOffline();
        app.preferences.setDataNeedUpload(0);
        app.preferences.setFitnessLevels("[{\"level\":1,\"fitness_time\":10,\"coin\":5,\"level_image\":\"\"},"
                + "{\"level\":2,\"fitness_time\":30,\"coin\":10,\"level_image\":\"\"}]");
        app.userProfile.workoutLevel = 0;
        int coins = app.userProfile.coin;
        app.updateDurationProgress(15 * 60);
        app.updateDurationProgress(20 * 60);
        assertEquals(1, app.userProfile.workoutLevel);
        assertEquals(1, app.preferences.getWorkoutLevel());
        assertEquals(2, app.preferences.getDataNeedUpload() & 2);
        assertEquals(coins, app.userProfile.coin);
    }

    @Test
    public void serialRecheckAfter14DaysIsRefusedAndRevokes() {
        BaseApplication.executor = MoreExecutors.newDirectExecutorService();
        long activated = 1_600_000_000_000L;
        app.preferences.setSerialTimestamp(activated);
        app.preferences.setSerialNumber("SERIAL");
        app.preferences.setDeviceCode("DEVICE");
        app.preferences.setSerialServerStatus(true);
        app.profileTimestamp = activated + 15L * 24 * 3600 * 1000;
        app.checkSerialNumber();
        assertFalse(app.hasPremium());
        assertTrue(app.authFailed);
        assertEquals(0L, app.preferences.getSerialTimestamp());
        assertNull(app.preferences.getSerialNumber());
    }

    @Test
    public void loggedInSessionStartUploadsTheTrackedRows() throws Exception {
        app.userProfile.userId = 5;
        app.sessionTracker.trackEvent("test", "tracked");
        paths.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.lifecycleCallbacks.onActivityResumed(activity);
        for (int i = 0; i < 100 && !DatabaseManager.getInstance(app).getUnsyncedEventRecords().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(DatabaseManager.getInstance(app).getUnsyncedEventRecords().isEmpty());
        assertTrue(paths.toString(), paths.size() > 1);
    }
}
