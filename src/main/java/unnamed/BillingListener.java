package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * The screen that started a purchase flow, told by BaseApplication.onPurchasesUpdated how it
 * ended: the first purchase on success, otherwise the billing result.
 */
public interface BillingListener {
    void onPurchaseSucceeded(Purchase purchase);

    void onPurchaseFailed(BillingResult result);
}
