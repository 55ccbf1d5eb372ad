/*
 * Sells coin packs through Google Play Billing and credits them through the app's server. onCreate
 * registers three content observers and fetches the balance and the product list on
 * BaseApplication.executor. When the billing observer fires, message 5 queries SKU details,
 * onSkuDetailsResponse copies titles and prices onto the products and requests owned purchases,
 * and message 1 fills the list. A purchase passes from startPurchase through onPurchaseSucceeded
 * to verifyPurchase, which submits it to the server; on acceptance message 2 consumes it, and
 * consumeListener logs analytics and sets needUpdateHistory, so leaving the screen returns
 * RESULT_OK. Executor tasks reach the UI through CoinHandler messages.
 */
package jp.velberia.fitness.fitness.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.NetworkUtils;
import com.android.billingclient.api.BillingFlowParams;
import unnamed.BillingListener;
import unnamed.CoinAdapter;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.IapCoinProduct;
import unnamed.LayoutRes;
import unnamed.Logger;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class CoinChargeActivity extends BaseActivity implements CoinAdapter.Listener, BillingListener {
   /**
    * Product list from the server config; loadProducts replaces it, and onSkuDetailsResponse fills
    * in each product's store title, description and price.
    */
   public ArrayList products = new ArrayList();
   /**
    * Rebuilt on each successful inventory query; startPurchase and the price copy look up entries
    * by productId.
    */
   public final HashMap skuDetailsMap = new HashMap();
   /**
    * Purchases reported by PurchaseQueryListener, keyed by their first SKU; an entry is removed,
    * under a lock on the map, once its consumption succeeds.
    */
   public final HashMap purchaseMap = new HashMap();
   /**
    * Set once a consumption succeeds and kept across recreation through the saved state; when it
    * is true, back and navigation return RESULT_OK.
    */
   public boolean needUpdateHistory = false;
   public RelativeLayout detailLayout;
   public CoinAdapter coinAdapter;
   public CoinHandler handler;
   public AccountHelper dialogHelper;
   /**
    * The purchase being consumed; message 2 sets it just before consumeAsync, and consumeListener
    * reads it to find the SKU.
    */
   public Purchase pendingPurchase;
   public final SkuDetailsResponseListener inventoryListener;
   public final ConsumeResponseListener consumeListener;
   public ContentObserver userDataObserver;
   public ContentObserver billingObserver;
   public ContentObserver iabErrorObserver;

   public CoinChargeActivity() {
      CoinChargeActivity activity = this;
      // A lambda forwarding to the private onSkuDetailsResponse, built once here so message 5
      // passes the same listener every time.
      this.inventoryListener = (result, skuDetailsList) -> activity.onSkuDetailsResponse(result, skuDetailsList);
      this.consumeListener = new ConsumeResponseListener() {
         @Override
         public void onConsumeResponse(BillingResult result, String purchaseToken) {
            Logger.info("CoinChargeActivity", "Consumption finished. Purchase: " + purchaseToken + ", result: " + result);
            CoinChargeActivity chargeActivity = CoinChargeActivity.this;
            // Nothing happens if the billing client is gone.
            if (chargeActivity.app.billingClient != null) {
               CoinChargeActivity.getDialogHelper(CoinChargeActivity.this).dismissAll();
               // 0 is BillingResponseCode.OK and 1 is USER_CANCELED; a cancellation closes the
               // dialogs without showing a message.
               if (result.getResponseCode() == 0) {
                  // Locked because the map is shared with PurchaseQueryListener, which fills it.
                  synchronized(CoinChargeActivity.getPurchaseMap(CoinChargeActivity.this)) {
                     CoinChargeActivity.getPurchaseMap(CoinChargeActivity.this).remove(CoinChargeActivity.getPendingPurchase(CoinChargeActivity.this).getSkus().get(0));
                  }

                  HashMap eventValues = new HashMap();
                  eventValues.put("product_id", CoinChargeActivity.getPendingPurchase(CoinChargeActivity.this).getSkus().get(0));
                  // Finds the bought product so the purchase event can carry revenue, currency and
                  // content id; if none matches, the event carries only product_id.
                  Iterator iterator = CoinChargeActivity.getProducts(CoinChargeActivity.this).iterator();

                  while(iterator.hasNext()) {
                     IapCoinProduct product = (IapCoinProduct)iterator.next();
                     if (product.productId.equals(CoinChargeActivity.getPendingPurchase(CoinChargeActivity.this).getSkus().get(0))) {
                        eventValues.put("af_revenue", product.priceAmount);
                        eventValues.put("af_content_type", "coin_release");
                        eventValues.put("af_content_id", product.productId);
                        eventValues.put("af_currency", product.currencyCode);
                        break;
                     }
                  }

                  BaseActivity baseActivity = CoinChargeActivity.this;
                  baseActivity.app.appsFlyer.logEvent(baseActivity, "purchase", eventValues);
                  // Marks that the balance changed, then message 0 redraws the balance.
                  CoinChargeActivity.setNeedUpdateHistory(CoinChargeActivity.this, true);
                  CoinChargeActivity.getHandler(CoinChargeActivity.this).sendEmptyMessage(0);
                  CoinChargeActivity.this.app.sessionTracker.trackEvent("pay", "buyCoin success");
               } else if (result.getResponseCode() != 1) {
                  CoinChargeActivity.getDialogHelper(CoinChargeActivity.this).showMessage("Error while consuming: " + result.getDebugMessage());
               }

            }
         }
      };
      // With a null Handler, onChange runs on whichever thread delivers the change, so each
      // observer only posts a message; message 3 closes the screen.
      this.userDataObserver = new ContentObserver((Handler)null) {
         @Override
         public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            CoinChargeActivity.getHandler(CoinChargeActivity.this).sendEmptyMessage(3);
         }
      };
      this.billingObserver = new ContentObserver((Handler)null) {
         @Override
         public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Message 5 starts the SKU details query if billing is ready.
            CoinChargeActivity.getHandler(CoinChargeActivity.this).sendEmptyMessage(5);
         }
      };
      this.iabErrorObserver = new ContentObserver((Handler)null) {
         @Override
         public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            CoinChargeActivity.showErrorStatic(CoinChargeActivity.this, CoinChargeActivity.this.getString(StringResourceIds.iab_service_error));
         }
      };
   }

   public final void showErrorMessage(String message) {
      // Can be called from any thread: the text travels as message 6, which closes dialogs and
      // shows the text unless it is empty.
      Message msg = Message.obtain();
      msg.what = 6;
      msg.obj = message;
      this.handler.sendMessage(msg);
   }

   public final void loadCoinBalance() {
      // When offline, the balance is left as it is and nothing is shown.
      if (NetworkUtils.isNetworkAvailable(this)) {
         BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
               ApiResult result = CoinChargeActivity.this.app.serverApi.getCoinBalance(CoinChargeActivity.this.app.userProfile);
               if (result.code == 1) {
                  // Message 0 redraws from app.userProfile.coin.
                  CoinChargeActivity.getHandler(CoinChargeActivity.this).sendEmptyMessage(0);
               } else {
                  CoinChargeActivity.showErrorStatic(CoinChargeActivity.this, result.message);
               }
            }
         });
      }
   }

   public final void loadProducts() {
      if (!NetworkUtils.isNetworkAvailable(this)) {
         this.dialogHelper.showToastResource(StringResourceIds.network_error);
      } else {
         // Needs detailLayout, so initCoinViews must run first.
         this.dialogHelper.showOverlay(this.detailLayout);
         BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
               ApiResult result = CoinChargeActivity.this.app.serverApi.getAppConfigs(1);
               if (result.code == 1) {
                  // The server list replaces products wholesale before the billing query maps
                  // prices onto it.
                  CoinChargeActivity.setProducts(CoinChargeActivity.this, ((AppConfig)result.data).products);
                  CoinChargeActivity.this.app.querySubscriptions(false);
               } else {
                  CoinChargeActivity.showErrorStatic(CoinChargeActivity.this, result.message);
               }
            }
         });
      }
   }

   public final void initCoinViews(Bundle savedInstanceState) {
      ((Toolbar)this.findViewById(ViewIds.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Mirrors onBackPressed: RESULT_OK is returned only after a coin purchase went
            // through.
            if (CoinChargeActivity.isNeedUpdateHistory(CoinChargeActivity.this)) {
               CoinChargeActivity.this.setResult(-1);
            }

            CoinChargeActivity.this.finish();
         }
      });
      ((TextView)this.findViewById(ViewIds.title_text)).setText(this.getString(StringResourceIds.coin_charge_title));
      RecyclerView listView = (RecyclerView)this.findViewById(ViewIds.coin_detail_list);
      listView.setLayoutManager(new LinearLayoutManager(this));
      this.coinAdapter = new CoinAdapter(this, this);
      // Starts with the cached balance; message 0, sent after loadCoinBalance succeeds, refreshes
      // it.
      this.coinAdapter.setCoinBalance(this.app.userProfile.coin);
      listView.setAdapter(this.coinAdapter);
      this.detailLayout = (RelativeLayout)this.findViewById(ViewIds.coin_detail_layout);
      // Restores the flag so that recreating the screen after a purchase still reports RESULT_OK.
      if (savedInstanceState != null) {
         this.needUpdateHistory = savedInstanceState.getBoolean("need_update_history");
      }

   }

   public final void verifyPurchase(final Purchase purchase) {
      if (!NetworkUtils.isNetworkAvailable(this)) {
         // When offline, the progress dialog from startPurchase is closed and the purchase stays
         // unconsumed; it is not resubmitted here.
         this.dialogHelper.dismissAll();
         this.dialogHelper.showToastResource(StringResourceIds.network_error);
      } else {
         BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
               // The title sent with the purchase is the matching product's title, or empty if no
               // product matches the first SKU.
               String title = "";
               Iterator iterator = CoinChargeActivity.getProducts(CoinChargeActivity.this).iterator();

               while(iterator.hasNext()) {
                  IapCoinProduct product = (IapCoinProduct)iterator.next();
                  if (product.productId.equals(purchase.getSkus().get(0))) {
                     title = product.title;
                     break;
                  }
               }

               ApiResult result = CoinChargeActivity.this.app.serverApi.submitPurchase(purchase, CoinChargeActivity.this.app.userProfile, title);
               Message message = Message.obtain();
               // Result codes 1 and 13 both lead to consumption via message 2; any other code
               // shows result.message via message 6.
               if (result.code == 1 || result.code == 13) {
                  message.what = 2;
                  message.obj = purchase;
               } else {
                  message.what = 6;
                  message.obj = result.message;
               }

               CoinChargeActivity.getHandler(CoinChargeActivity.this).sendMessage(message);
            }
         });
      }
   }

   private void onSkuDetailsResponse(BillingResult result, List skuDetailsList) {
      Logger.debug("CoinChargeActivity", "Query inventory finished.");
      // A missing client or a null or empty list only closes the dialogs, leaving the products
      // without store prices.
      if (this.app.billingClient != null && skuDetailsList != null && skuDetailsList.size() != 0) {
         if (result.getResponseCode() != 0) {
            this.dialogHelper.dismissAll();
            // Code 1 is USER_CANCELED, which is not reported.
            if (result.getResponseCode() != 1) {
               this.showErrorMessage("Failed to query inventory: " + result);
            }

         } else {
            // Cleared first so that details from an earlier query can't outlive this one.
            this.skuDetailsMap.clear();
            Iterator iterator = skuDetailsList.iterator();

            while(iterator.hasNext()) {
               SkuDetails details = (SkuDetails)iterator.next();
               this.skuDetailsMap.put(details.e(), details);
            }

            iterator = this.products.iterator();

            while(iterator.hasNext()) {
               // Each product takes its store text and price; integer division truncates, so
               // 1,990,000 micros gives 1 and 480,000,000 gives 480.
               IapCoinProduct product = (IapCoinProduct)iterator.next();
               SkuDetails details = (SkuDetails)this.skuDetailsMap.get(product.productId);
               product.title = details.b();
               product.description = details.a();
               // micro-units to whole currency units
               product.priceAmount = (int)(details.c() / 1000000L);
               product.currencyCode = details.d();
            }

            // Owned in-app purchases are passed to PurchaseQueryListener, which records and
            // verifies them.
            this.app.billingClient.queryPurchasesAsync("inapp", new PurchaseQueryListener(this));
            // Message 1 closes the overlay and shows the priced products.
            this.handler.sendEmptyMessage(1);
         }
      } else {
         this.dialogHelper.dismissAll();
      }
   }

   @Override
   public void onBackPressed() {
      if (this.needUpdateHistory) {
         this.setResult(-1);
      }

      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutRes.activity_coin_detail);
      this.handler = new CoinHandler(this);
      this.dialogHelper = new AccountHelper(this);
      // The handler and dialogHelper are created first because the observers post to the handler
      // as soon as they fire.
      DatabaseManager.registerObserver("dummy_delete_user_data", this.userDataObserver);
      DatabaseManager.registerObserver("dummy_billing", this.billingObserver);
      DatabaseManager.registerObserver("dummy_iab_error", this.iabErrorObserver);
      // Passes this activity to the application as a callback; it is cleared in onDestroy.
      this.app.setActivityCallback(this, this);
      // initCoinViews must precede loadProducts, which uses detailLayout.
      this.initCoinViews(savedInstanceState);
      this.loadCoinBalance();
      this.loadProducts();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Unregisters the same three observers that onCreate registered.
      DatabaseManager.unregisterObserver(this.userDataObserver);
      DatabaseManager.unregisterObserver(this.billingObserver);
      DatabaseManager.unregisterObserver(this.iabErrorObserver);
      this.app.clearActivityCallback(this);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putBoolean("need_update_history", this.needUpdateHistory);
   }

   @Override
   public void onPurchaseFailed(BillingResult result) {
      this.dialogHelper.dismissAll();
      // 7 is ITEM_ALREADY_OWNED: only a warning is logged, with no dialog; 1 (USER_CANCELED) is
      // also silent.
      if (result.getResponseCode() == 7) {
         Logger.warn("CoinChargeActivity", "Need call API");
      } else if (result.getResponseCode() != 1) {
         this.dialogHelper.showMessage("Error purchasing: " + result.getDebugMessage());
      }

      // The failure event is tracked for every result code, cancellations included.
      this.app.sessionTracker.trackEvent("pay", "buyCoin failed");
   }

   @Override
   public void onPurchaseSucceeded(Purchase purchase) {
      Logger.info("CoinChargeActivity", "Purchase successful");
      this.verifyPurchase(purchase);
   }

   @Override
   public void startPurchase(IapCoinProduct product) {
      this.app.sessionTracker.trackEvent("pay", "buyCoin start");
      this.dialogHelper.showProgress();
      // Requires details for the product from a successful inventory query; the launch response
      // code is only logged.
      BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails((SkuDetails)this.skuDetailsMap.get(product.productId)).build();
      Logger.info("CoinChargeActivity", "launchBillingFlow code: " + this.app.billingClient.launchBillingFlow(this, flowParams).getResponseCode());
   }

   /**
    * Static accessors used by the handler, the listeners and PurchaseQueryListener; they do no
    * checks.
    */
   public static CoinAdapter getCoinAdapter(CoinChargeActivity activity) {
      return activity.coinAdapter;
   }

   public static ConsumeResponseListener getConsumeListener(CoinChargeActivity activity) {
      return activity.consumeListener;
   }

   public static Purchase getPendingPurchase(CoinChargeActivity activity) {
      return activity.pendingPurchase;
   }

   public static CoinHandler getHandler(CoinChargeActivity activity) {
      return activity.handler;
   }

   public static boolean isNeedUpdateHistory(CoinChargeActivity activity) {
      return activity.needUpdateHistory;
   }

   public static HashMap getPurchaseMap(CoinChargeActivity activity) {
      return activity.purchaseMap;
   }

   public static SkuDetailsResponseListener getInventoryListener(CoinChargeActivity activity) {
      return activity.inventoryListener;
   }

   public static ArrayList getProducts(CoinChargeActivity activity) {
      return activity.products;
   }

   public static AccountHelper getDialogHelper(CoinChargeActivity activity) {
      return activity.dialogHelper;
   }

   public static void setPendingPurchase(CoinChargeActivity activity, Purchase purchase) {
      activity.pendingPurchase = purchase;
   }

   public static void setNeedUpdateHistory(CoinChargeActivity activity, boolean needUpdateHistory) {
      activity.needUpdateHistory = needUpdateHistory;
   }

   public static void setProducts(CoinChargeActivity activity, ArrayList products) {
      activity.products = products;
   }

   public static void showErrorStatic(CoinChargeActivity activity, String message) {
      activity.showErrorMessage(message);
   }

   /**
    * Used by PurchaseQueryListener and by message 4 to send a purchase to server verification.
    */
   public static void handlePurchaseStatic(CoinChargeActivity activity, Purchase purchase) {
      activity.verifyPurchase(purchase);
   }

   /**
    * Holds the activity weakly so pending messages don't keep it alive; messages that arrive after
    * it is collected are ignored. It is created in onCreate with no Looper, so it runs on the main
    * thread.
    */
   public static class CoinHandler extends Handler {
      public WeakReference activityRef;

      public CoinHandler(CoinChargeActivity activity) {
         this.activityRef = new WeakReference(activity);
      }

      @Override
      public void dispatchMessage(Message message) {
         // handleMessage isn't overridden, so the work happens only in the switch below.
         super.dispatchMessage(message);
         CoinChargeActivity activity = (CoinChargeActivity)this.activityRef.get();
         if (activity != null) {
            ArrayList productIds;
            Iterator iterator;
            Purchase purchase;
            SkuDetailsParams.Builder queryBuilder;
            switch(message.what) {
            case 0:
               // The null checks cover messages that arrive before initCoinViews creates the
               // adapter, since the observers are registered earlier.
               if (CoinChargeActivity.getCoinAdapter(activity) != null) {
                  CoinChargeActivity.getCoinAdapter(activity).setCoinBalance(activity.app.userProfile.coin);
                  CoinChargeActivity.getCoinAdapter(activity).notifyDataSetChanged();
               }
               break;
            case 1:
               CoinChargeActivity.getDialogHelper(activity).dismissAll();
               if (CoinChargeActivity.getCoinAdapter(activity) != null) {
                  CoinChargeActivity.getCoinAdapter(activity).setItems(CoinChargeActivity.getProducts(activity));
                  CoinChargeActivity.getCoinAdapter(activity).notifyDataSetChanged();
               }
               break;
            case 2:
               purchase = (Purchase)message.obj;
               ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
               // Set before consumeAsync because consumeListener reads it.
               CoinChargeActivity.setPendingPurchase(activity, purchase);
               activity.app.billingClient.consumeAsync(consumeParams, CoinChargeActivity.getConsumeListener(activity));
               // Drops the purchase from the message once it has been handed on.
               message.obj = null;
               break;
            case 3:
               activity.finish();
               break;
            case 4:
               purchase = (Purchase)message.obj;
               // Only purchases recorded in purchaseMap are verified; any other purchase just
               // closes the dialogs.
               if (CoinChargeActivity.getPurchaseMap(activity).containsKey(purchase.getSkus().get(0))) {
                  CoinChargeActivity.handlePurchaseStatic(activity, purchase);
               } else {
                  CoinChargeActivity.getDialogHelper(activity).dismissAll();
               }
               break;
            case 5:
               // Skipped while billing isn't ready; the query lists every product id as an in-app
               // SKU.
               if (activity.app.isBillingReady()) {
                  productIds = new ArrayList();
                  iterator = CoinChargeActivity.getProducts(activity).iterator();

                  while(iterator.hasNext()) {
                     IapCoinProduct product = (IapCoinProduct)iterator.next();
                     productIds.add(product.productId);
                  }

                  queryBuilder = SkuDetailsParams.newBuilder();
                  queryBuilder.setSkusList(productIds).setType("inapp");
                  activity.app.billingClient.querySkuDetailsAsync(queryBuilder.build(), CoinChargeActivity.getInventoryListener(activity));
               }
               break;
            case 6:
               CoinChargeActivity.getDialogHelper(activity).dismissAll();
               String errorMessage = (String)message.obj;
               // Empty or null text only closes the dialogs.
               if (!TextUtils.isEmpty(errorMessage)) {
                  Logger.error("CoinChargeActivity", errorMessage);
                  CoinChargeActivity.getDialogHelper(activity).showMessage(errorMessage);
               }
            }
         }

      }
   }
}
