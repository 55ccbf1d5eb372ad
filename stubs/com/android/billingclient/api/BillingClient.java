// Stand-in for Google Play Billing (com.android.billingclient): not the library, and no store.
// It connects at once, lists details for the product ids asked for (no price: none is known
// here), and answers unpaid: no purchase is owned and a purchase flow ends cancelled (code 1)
// with the PurchasesUpdatedListener called. Only a test's own setTestPurchase call makes a
// purchase owned. Answers are posted to the main looper, as the store's are. Shrunk names the app
// calls: g() querySkuDetailsAsync, d() launchBillingFlow, a() acknowledgePurchase. The app called
// this class BillingConnection.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * Owned purchases live in one static map shared by every client and kept across endConnection,
     * so a test's purchases stay owned until a null setTestPurchase clears them or consumeAsync
     * removes one.
     */
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: makes a purchase owned for its type ("subs" or "inapp"); null clears all. */
    public static void setTestPurchase(String skuType, Purchase purchase) {
        synchronized (testPurchases) {
            if (purchase == null) {
                testPurchases.clear();
                return;
            }
            List<Purchase> list = testPurchases.get(skuType);
            if (list == null) {
                list = new ArrayList<>();
                testPurchases.put(skuType, list);
            }
            list.add(purchase);
        }
    }

    private static List<Purchase> ownedPurchases(String skuType) {
        synchronized (testPurchases) {
            List<Purchase> list = testPurchases.get(skuType);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private static Purchase findOwned(String sku, String token) {
        synchronized (testPurchases) {
            for (List<Purchase> list : testPurchases.values()) {
                for (Purchase purchase : list) {
                    if ((sku != null && purchase.getSkus().contains(sku))
                            || (token != null && token.equals(purchase.getPurchaseToken()))) {
                        return purchase;
                    }
                }
            }
            return null;
        }
    }

    /** For the replacement server's receipt checks: whether a purchase with this token is owned. */
    public static boolean ownsPurchaseToken(String token) {
        return token != null && findOwned(null, token) != null;
    }

    private BillingResult notReady() {
        return new BillingResult(-1, "Billing service is not connected");
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        // Ready is set before any service is reached and setup always reports code 0; the real
        // client binds to the Play Store service and can fail or disconnect, but
        // onBillingServiceDisconnected is never called here.
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            final BillingResult result = notReady();
            mainHandler.post(() -> listener.onSkuDetailsResponse(result, new ArrayList<>()));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("title", sku);
                details.add(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(0, ""), details));
    }

    public void g(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        querySkuDetailsAsync(params, listener);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = ready ? new BillingResult(0, "") : notReady();
        final List<Purchase> purchases = ready ? ownedPurchases(skuType) : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params == null ? null : params.getSkuDetails();
        final Purchase owned = details == null ? null : findOwned(details.getSku(), null);
        final BillingResult result;
        final List<Purchase> purchases;
        if (!ready) {
            result = notReady();
            purchases = null;
        } else if (owned != null) {
            result = new BillingResult(0, "");
            purchases = new ArrayList<>();
            purchases.add(owned);
        } else {
            result = new BillingResult(1, "Purchase cancelled: no store in this build");
            purchases = null;
        }
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        }
        return result;
    }

    public BillingResult d(Activity activity, BillingFlowParams params) {
        return launchBillingFlow(activity, params);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = !ready ? notReady()
                : findOwned(null, params.getPurchaseToken()) != null ? new BillingResult(0, "")
                : new BillingResult(8, "Item not owned");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void a(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledgePurchase(params, listener);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult result;
        if (!ready) {
            result = notReady();
        } else {
            Purchase owned = findOwned(null, params.getPurchaseToken());
            if (owned == null) {
                result = new BillingResult(8, "Item not owned");
            } else {
                synchronized (testPurchases) {
                    for (List<Purchase> list : testPurchases.values()) {
                        list.remove(owned);
                    }
                }
                result = new BillingResult(0, "");
            }
        }
        final BillingResult answer = result;
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the real builder, which throws IllegalArgumentException when no listener is set
         * or pending purchases were not enabled, this build accepts both; launchBillingFlow then
         * skips the update callback.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
