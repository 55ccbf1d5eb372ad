// Stand-in for Google Play Billing (com.android.billingclient): not the library. Receives the
// product details asked for (the app called it PurchaseUpdateListener).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
