// Stand-in for Google Play Billing (com.android.billingclient): not the library. Told how an
// acknowledgement ended.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
