/*
 * Drives the coin charge, coin history, expiring coins and premium screens under Robolectric
 * against the server the test base provides. The seed user is signed in before each test. Screens
 * are built with Robolectric, then drain lets the app's background executor and main looper settle
 * before the test reads shared BaseApplication state: the profile's coin balance, the premium
 * flags and the stored purchase. Purchases come from BillingClient.setTestPurchase, which is reset
 * after every test so the next one starts unpaid.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.IapCoinProduct;
import unnamed.UserProfile;
import unnamed.ViewIds;

/**
 * Coin and premium jobs against the replacement server (seed: coin packs coin100/coin500,
 * subscription ids jp.velberia.fitness.fitness.android.monthly/.yearly, user
 * coach@fitness.example; the coupon WELCOME50, whose coins expire in 20 days, is the test's own). Purchases come only from
 * the billing stand-in: unpaid unless the test sets one.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinScreensTest extends AppTestBase {
    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs twenty rounds. Each round waits up to 5 s for an empty task queued on the app's
     * executor, sleeps 100 ms, then runs the main looper's pending messages. The rounds repeat
     * because work posted to the main looper can queue more background work, and the reverse.
     */
    private static void drain() throws Exception {
        for (int i = 0; i < 20; i++) {
            BaseApplication.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void logIn() throws Exception {
        // Settles work left from the application's start before signing in. Login fills
        // app().userProfile and must return code 1.
        drain();
        assertEquals(1, app().serverApi.login("coach@fitness.example", "coach-password", app().userProfile).code);
    }

    @After
    public void clearPurchases() {
        // Cleared after each test so a purchase set by one test cannot complete a purchase in the
        // next.
        BillingClient.setTestPurchase(null, null);
    }

    private static CoinChargeActivity openCharge() throws Exception {
        CoinChargeActivity activity = Robolectric.buildActivity(CoinChargeActivity.class,
                new Intent(app(), CoinChargeActivity.class)).setup().get();
        drain();
        // Both seeded coin packs must be loaded before a test picks one by product id.
        assertEquals(2, activity.products.size());
        return activity;
    }

    private static IapCoinProduct product(CoinChargeActivity activity, String id) {
        for (Object item : activity.products) {
            if (((IapCoinProduct) item).productId.equals(id)) {
                return (IapCoinProduct) item;
            }
        }
        // An unknown id fails the test, with that id as the message.
        throw new AssertionError(id);
    }

    @Test
    public void buyingWithTheUnpaidStandInIsCancelledAndCreditsNothing() throws Exception {
        CoinChargeActivity activity = openCharge();
        int before = app().userProfile.coin;
        // No test purchase is set, so the purchase ends without a payment and both the profile and
        // the adapter keep the old balance.
        activity.startPurchase(product(activity, "jp.velberia.fitness.fitness.coin100"));
        drain();
        assertEquals(before, app().userProfile.coin);
        assertEquals(before, activity.coinAdapter.coinBalance);
    }

    @Test
    public void aCompletedPurchaseIsVerifiedConsumedAndCreditedByTheServer() throws Exception {
        CoinChargeActivity activity = openCharge();
        int before = app().userProfile.coin;
        BillingClient.setTestPurchase("inapp", new Purchase("{\"productId\":\"jp.velberia.fitness.fitness.coin100\","
                + "\"purchaseState\":0,\"purchaseToken\":\"coin-test-1\"}", ""));
        activity.startPurchase(product(activity, "jp.velberia.fitness.fitness.coin100"));
        drain();
        assertEquals(before + 100, app().userProfile.coin);
        assertEquals(before + 100, activity.coinAdapter.coinBalance);
        assertTrue(activity.needUpdateHistory);
        // The token is no longer owned after the flow, which shows the purchase was consumed. The
        // balance rose by the pack's 100 coins, and the history is marked for reload.
        assertFalse(BillingClient.ownsPurchaseToken("coin-test-1"));
    }

    /** A new account's charges tab labels each credit by its source: bought, coupon, workout level-up, invited. */
    @Test
    public void historyListsTheServersCharges() throws Exception {
        long inviter = register("coins", new UserProfile()).userId;
        app().userProfile.userId = -1;
        register("coins", app().userProfile);
        Purchase purchase = new Purchase("{\"productId\":\"jp.velberia.fitness.fitness.coin500\","
                + "\"purchaseState\":0,\"purchaseToken\":\"coin-test-2\"}", "");
        BillingClient.setTestPurchase("inapp", purchase);
        assertEquals(1, app().serverApi.submitPurchase(purchase, app().userProfile, "").code);
        server.addCoupon("HISTORY30", 30, 20);
        assertEquals(1, app().serverApi.redeemCoupon("HISTORY30", app().userProfile).code);
        // 15 minutes of workouts reach level 1 (5 coins), sent by the app as a profile edit
        assertEquals(1, app().serverApi.getAppConfigs(4).code);
        app().updateDurationProgress(15 * 60);
        // The purchase gives 500 and the coupon 30, making 530 on the new account. A larger
        // balance shows the level-up credit has come back from the server.
        assertTrue(waitFor(() -> app().userProfile.coin > 530));
        drain();
        // the level's coins are counted once: the app's balance is the server's
        assertEquals(app().serverApi.getCoinBalance(new UserProfile()).data, app().userProfile.coin);
        UserProfile code = new UserProfile();
        code.inviteCode = inviter;
        // The invite code is the first account's user id, which adds the invited bonus as the
        // fourth credit.
        assertEquals(1, app().serverApi.editProfile(2048, code, app().userProfile).code);
        CoinDetailActivity activity = Robolectric.buildActivity(CoinDetailActivity.class,
                new Intent(app(), CoinDetailActivity.class)).setup().get();
        drain();
        assertEquals(4, activity.coinHistories.size());
        // the header, then the four credits, stamped today
        RecyclerView list = activity.findViewById(ViewIds.coin_detail_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        java.util.Set<String> labels = new java.util.HashSet<>();
        // Starting at 1 skips the header row. Comparing sets checks the labels without depending
        // on their order.
        for (int i = 1; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(ViewIds.coin_log)).getText().toString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Charged 500 coins", "Coupon: 30 coins",
                "Workout level up: 5 coins", "Invited bonus: 20 coins")), labels);
        // findViewById returns the first coin_time in the tree, which is the first credit's stamp.
        // It must begin with today's date in yyyy/MM/dd form.
        assertTrue(((TextView) activity.findViewById(ViewIds.coin_time)).getText().toString()
                .startsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
    }

    @Test
    public void expiringCoinsAreListed() throws Exception {
        // used once per server; a second call keeps the first grant
        server.addCoupon("WELCOME50", 50, 20);
        app().serverApi.redeemCoupon("WELCOME50", app().userProfile);
        CoinExpireActivity activity = Robolectric.buildActivity(CoinExpireActivity.class,
                new Intent(app(), CoinExpireActivity.class)).setup().get();
        drain();
        assertTrue(activity.adapter.getItemCount() > 0);
        // The first listed entry carries the coupon's 50 coins.
        assertEquals(50, activity.adapter.getItems().get(0).coin);
    }

    private static PremiumActivity openPremium() throws Exception {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(app(), PremiumActivity.class)).setup().get();
        drain();
        // Product details arrive asynchronously, and the premium tests need them present before
        // pressing the premium button.
        assertNotNull(app().yearlyDetails);
        return activity;
    }

    @Test
    public void subscribingWithTheUnpaidStandInIsCancelledAndLeavesTheUserFree() throws Exception {
        PremiumActivity activity = openPremium();
        activity.findViewById(ViewIds.premium_button).performClick();
        drain();
        // No test purchase is set, so the flow ends without premium and the screen stays open.
        assertFalse(app().hasPremium());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSubscriptionVerifiedByTheServerMakesTheUserPremium() throws Exception {
        PremiumActivity activity = openPremium();
        buyOnPremiumScreen(activity, "yearly", "premium-test-1");
        assertTrue(app().premium);
        // kept for the re-send at the next start
        assertNotNull(app().preferences.getPremiumPurchase());
    }
}
