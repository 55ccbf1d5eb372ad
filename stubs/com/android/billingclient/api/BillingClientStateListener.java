// Stand-in for Google Play Billing (com.android.billingclient): not the library. Told when the
// stand-in client has connected (BaseApplication's BillingSetupListener).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
