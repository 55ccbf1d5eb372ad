/*
 * Pairs a value of type com.android.billingclient.api.a with a purchases list. Both are set once
 * in final fields and returned unchanged by the getters.
 */
package unnamed;

import java.util.List;

public final class PurchaseUpdate {

    public final com.android.billingclient.api.a billingResult;
    public final List purchases;

    public PurchaseUpdate(com.android.billingclient.api.a billingResult, List purchases) {

        // The list is stored by reference, so later changes the caller makes to it show through
        // getPurchases.
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    public final com.android.billingclient.api.a getBillingResult() {
        return this.billingResult;
    }

    public final List getPurchases() {
        return this.purchases;
    }
}
