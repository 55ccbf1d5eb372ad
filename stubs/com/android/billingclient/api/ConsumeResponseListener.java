// Stand-in for Google Play Billing (com.android.billingclient): not the library. Told how a
// consumption ended, with the purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
