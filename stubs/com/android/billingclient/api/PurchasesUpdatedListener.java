// Stand-in for Google Play Billing (com.android.billingclient): not the library. Told how a
// purchase flow ended (BaseApplication implements it; the app called it PurchasesCallback).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
