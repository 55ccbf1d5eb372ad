package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.ViewIds;

/**
 * Subscribing to premium against the replacement server (seed: subscription ids
 * jp.velberia.fitness.fitness.android.monthly/.yearly, user coach@fitness.example). The billing
 * stand-in is unpaid unless the test sets a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest extends AppTestBase {
    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    private static void drain() throws Exception {
        for (int i = 0; i < 20; i++) {
            BaseApplication.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void logIn() throws Exception {
        // the start-up config load names the subscriptions and their details come from the stand-in
        drain();
        assertEquals(1, app().serverApi.login("coach@fitness.example", "coach-password", app().userProfile).code);
    }

    @After
    public void clearPurchases() {
        BillingClient.setTestPurchase(null, null);
    }

    private static PremiumActivity openPremium() throws Exception {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(app(), PremiumActivity.class)).setup().get();
        drain();
        assertNotNull(app().yearlyDetails);
        return activity;
    }

    @Test
    public void subscribingWithTheUnpaidStandInIsCancelledAndLeavesTheUserFree() throws Exception {
        PremiumActivity activity = openPremium();
        activity.findViewById(ViewIds.premium_button).performClick();
        drain();
        assertFalse(app().hasPremium());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSubscriptionVerifiedByTheServerMakesTheUserPremium() throws Exception {
        PremiumActivity activity = openPremium();
        BillingClient.setTestPurchase("subs", new Purchase("{\"productId\":\"jp.velberia.fitness.fitness.android.yearly\","
                + "\"purchaseState\":0,\"purchaseToken\":\"premium-test-1\"}", ""));
        activity.findViewById(ViewIds.premium_button).performClick();
        drain();
        assertTrue(app().premium);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // kept for the re-send at the next start
        assertNotNull(app().preferences.getPremiumPurchase());
    }
}
