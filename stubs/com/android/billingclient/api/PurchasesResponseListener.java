// Stand-in for Google Play Billing (com.android.billingclient): not the library. Receives the
// purchases owned for a product type.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
