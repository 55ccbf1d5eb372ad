/*
 * Receives the owned in-app purchases queried after a successful SKU lookup and feeds them into
 * CoinChargeActivity's verification path; a non-OK response is ignored.
 */
package jp.velberia.fitness.fitness.ui;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import com.android.billingclient.api.PurchasesResponseListener;

public class PurchaseQueryListener implements PurchasesResponseListener {
   public final CoinChargeActivity coinActivity;

   public PurchaseQueryListener(CoinChargeActivity activity) {
      this.coinActivity = activity;
   }

   @Override
   public void onQueryPurchasesResponse(BillingResult result, List purchases) {
      if (result.getResponseCode() == 0) {
         Iterator iterator = purchases.iterator();

         while(iterator.hasNext()) {
            Purchase purchase = (Purchase)iterator.next();
            if (purchase.c() == 1) {
               // Recorded by its first SKU before verification so that consumeListener can remove
               // it once it is consumed.
               CoinChargeActivity.getPurchaseMap(this.coinActivity).put((String)purchase.getSkus().get(0), purchase);
               CoinChargeActivity.handlePurchaseStatic(this.coinActivity, purchase);
            }
         }
      }

   }
}
