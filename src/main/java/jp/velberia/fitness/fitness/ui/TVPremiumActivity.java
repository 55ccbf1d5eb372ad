/*
 * Shows a TV screen that offers a monthly and a yearly subscription, lets the remote pick one, and
 * runs the purchase for the picked plan. onCreate reads the plan SKUs from preferences, styles the
 * views, registers three content observers and may query subscriptions. The observers and the
 * server-verification thread only post message codes to PremiumHandler, which acts on the main
 * thread through a weak reference to the activity. onClick passes BillingFlowParams to the billing
 * client; onPurchaseSucceeded leads to handlePurchaseResponse, which calls sendPurchaseToServer
 * when the code is 0, and that result finishes the screen or shows an error. monthlySelected is
 * the shared state that picks the SKU, the amount sent and the analytics product.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import com.android.billingclient.api.BillingFlowParams;
import unnamed.BillingListener;
import unnamed.ColorRes;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DrawableIds;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ProductInfo;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * Serves as the click listener for the purchase button and as the BillingListener whose
 * onPurchaseSucceeded and onPurchaseFailed receive outcomes; onCreate passes it to
 * app.setActivityCallback and onDestroy clears it.
 */
public class TVPremiumActivity extends TVBaseActivity
        implements View.OnClickListener, BillingListener {

    private static final String TAG = "TVPremiumActivity";

    public LinearLayout monthlyLayout;
    public LinearLayout yearlyLayout;
    public TextView monthlyTitle;
    public TextView monthlyDetail;
    public TextView yearlyTitle;
    public TextView yearlyDetail;
    public TextView yearlyComment;
    /**
     * Starts true, so initViews' selectPlan(false) on a fresh launch is a real change and applies
     * the yearly styling. A restored true value hits selectPlan's early return and leaves the
     * layout's own backgrounds and colours.
     */
    public boolean monthlySelected = true;

    /**
     * Read from preferences in onCreate. An empty value makes onClick ignore the button for that
     * plan and is left out of the price query.
     */
    public String monthlySku;
    public String yearlySku;

    /**
     * Created in onCreate, before the observers are registered, so every posted message code is
     * handled on the thread that created it.
     */
    public PremiumHandler handler;
    public AccountHelper loadingDialog;

    // Callback for in-app product details
    public final SkuDetailsResponseListener skuDetailsListener = this::updatePrices;

    /**
     * Built in the constructor, so these fields are non-null when onCreate registers them; each
     * one only posts a single message code to handler.
     */
    public ContentObserver billingObserver;
    public ContentObserver premiumObserver;
    public ContentObserver fireTvErrorObserver;

    /**
     * Checks connectivity on the calling thread, then verifies on the shared executor because the
     * server call blocks. The amount sent is read when the task runs, so it follows
     * monthlySelected at that moment. A result code of 1 posts PURCHASE_VERIFIED. Any other code
     * posts PURCHASE_ERROR with the server message in msg.obj, which the handler shows as an
     * alert.
     */
    public final void sendPurchaseToServer(Purchase purchase) {

        // check network
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingDialog.showToastResource(StringResourceIds.network_error);
            return;
        }

        // verify purchase on the server
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // check receipt
                ApiResult result = app.serverApi.verifyPurchase(purchase, app.userProfile,
                        monthlySelected ? app.preferences.getPremiumAmount() : app.preferences.getPremiumAmountYearly());

                if (result.code == 1) {
                    handler.sendEmptyMessage(PremiumHandler.PURCHASE_VERIFIED);
                } else {
                    Message message = Message.obtain();
                    message.what = PremiumHandler.PURCHASE_ERROR;
                    message.obj = result.message;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fills the price texts with fixed yen amounts until updatePrices replaces them with store
     * prices; the yearly per-month line reuses the monthly string format. The saved "is_monthly"
     * flag decides the starting plan. With no saved state it is false, so a fresh screen opens
     * with the yearly plan selected.
     */
    public final void initViews(Bundle savedInstanceState) {
        monthlyLayout = findViewById(ViewIds.monthly_layout);
        monthlyTitle = findViewById(ViewIds.monthly_title);
        monthlyDetail = findViewById(ViewIds.monthly_detail);

        yearlyLayout = findViewById(ViewIds.yearly_layout);
        yearlyTitle = findViewById(ViewIds.yearly_title);
        yearlyDetail = findViewById(ViewIds.yearly_detail);
        yearlyComment = findViewById(ViewIds.yearly_comment);

        // Set detail text
        monthlyDetail.setText(getString(StringResourceIds.premium_monthly_detail, "\u00a5480"));
        yearlyDetail.setText(getString(StringResourceIds.premium_monthly_detail, "\u00a5415"));
        yearlyComment.setText(getString(StringResourceIds.premium_yearly_detail, "\u00a54980"));

        Button premiumButton = findViewById(ViewIds.premium_button);
        premiumButton.setOnClickListener(this);

        // Show premium tag
        findViewById(ViewIds.premium_tag_layout).setVisibility(View.VISIBLE);

        // Set premium tag details
        TextView premiumDetail = findViewById(ViewIds.detail_text);
        premiumDetail.setText(StringResourceIds.tv_premium_2);

        boolean isDefault = savedInstanceState != null && savedInstanceState.getBoolean("is_monthly");
        selectPlan(isDefault);
    }

    /**
     * Returns early when the plan is unchanged, so repeated key presses do no work. Otherwise it
     * swaps the on/off selector backgrounds and the white versus setting_text colours between the
     * two plan panels.
     */
    public final void selectPlan(boolean isMonthlySelected) {
        if (isMonthlySelected == monthlySelected) {
            return;
        } else {
            monthlySelected = isMonthlySelected;
        }

        if (monthlySelected) {
            monthlyLayout.setBackground(
                    getResources().getDrawable(DrawableIds.premium_on_selector));
            yearlyLayout.setBackground(
                    getResources().getDrawable(DrawableIds.premium_off_selector));

            monthlyTitle.setTextColor(getResources().getColor(ColorRes.white));
            monthlyDetail.setTextColor(getResources().getColor(ColorRes.white));
            yearlyTitle.setTextColor(getResources().getColor(ColorRes.setting_text));
            yearlyDetail.setTextColor(getResources().getColor(ColorRes.setting_text));
            yearlyComment.setTextColor(getResources().getColor(ColorRes.setting_text));
        } else {
            monthlyLayout.setBackground(
                    getResources().getDrawable(DrawableIds.premium_off_selector));
            yearlyLayout.setBackground(
                    getResources().getDrawable(DrawableIds.premium_on_selector));

            monthlyTitle.setTextColor(getResources().getColor(ColorRes.setting_text));
            monthlyDetail.setTextColor(getResources().getColor(ColorRes.setting_text));
            yearlyTitle.setTextColor(getResources().getColor(ColorRes.white));
            yearlyDetail.setTextColor(getResources().getColor(ColorRes.white));
            yearlyComment.setTextColor(getResources().getColor(ColorRes.white));
        }
    }

    /**
     * Hands the product details to app.processInventory first and then reads the amounts back from
     * preferences, so the texts show whatever that call stored. The yearly panel shows the yearly
     * price divided by 12; a yearly price of 4980 gives 415 per month.
     */
    private void updatePrices(com.android.billingclient.api.BillingResult billingResult,
                              List skuDetailsList) {
        app.processInventory(billingResult, skuDetailsList);

        monthlyDetail.setText(getString(StringResourceIds.premium_monthly_detail,
                app.preferences.getPremiumAmount()));
        yearlyComment.setText(getString(StringResourceIds.premium_yearly_detail,
                app.preferences.getPremiumAmountYearly()));
        yearlyDetail.setText(getString(StringResourceIds.premium_monthly_detail,
                "¥ " + app.preferences.getPremiumAmountYearlyPrice() / 12));
    }

    /**
     * Only a response code of 0 continues to server verification. Any other code is dropped here
     * without a message.
     */
    private void handlePurchaseResponse(Purchase purchase,
                                        com.android.billingclient.api.a billingResult) {
        if (billingResult.b() == 0) {
            sendPurchaseToServer(purchase);
        }
    }

    @Override
    public void onPurchaseFailed(com.android.billingclient.api.BillingResult billingResult) {
        loadingDialog.dismissAll();

        if (billingResult.b() == 7) {
            Logger.warn(TAG, "Need call API");

        } else if (billingResult.b() != 1) {
            loadingDialog.showMessage("Error purchasing: " + billingResult.a());
        }
    }

    @Override
    public void onPurchaseSucceeded(Purchase purchase) {
        Logger.info(TAG, "Purchase successful");

        // Confirm the purchase with the billing client
        AcknowledgePurchaseParams purchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.e()).build();

        app.billingClient.a(purchaseParams,
                billingResult -> handlePurchaseResponse(purchase, billingResult));

        // Log af event
        ProductInfo productInfo =
                monthlySelected ? app.monthlyProduct : app.yearlyProduct;
        if (productInfo != null) {
            HashMap eventValues = new HashMap();
            eventValues.put("af_revenue", productInfo.price);
            eventValues.put("af_content_type",
                    productInfo.label);
            eventValues.put("af_content_id",
                    productInfo.sku);
            eventValues.put("af_currency",
                    productInfo.priceDetail);
            app.appsFlyer.logEvent(this,
                    "premium_" + app.preferences.getPlanLabel(), eventValues);
        }
    }

    @Override
    public void onBackPressed() {
        // Track back click event
        app.sessionTracker.trackEvent("tv_premium",
                "tv_premium_back");

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.premium_button) {
            // Check valid sku
            String sku = monthlySelected ? monthlySku : yearlySku;
            if (TextUtils.isEmpty(sku)) {
                return;
            }

            // Start purchase flow
            loadingDialog.showProgress();

            // Purchase the selected plan
            BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(monthlySelected ?
                            app.monthlyDetails : app.yearlyDetails).build();
            com.android.billingclient.api.a responseCode =
                    app.billingClient.d(this, billingParams);
            Logger.info(TAG, "launchBillingFlow code: " + responseCode.b());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(LayoutRes.tv_activity_premium);

        // Init handler, dialog
        handler = new PremiumHandler(this);
        loadingDialog = new AccountHelper(this);

        // Init skus
        monthlySku = app.preferences.getPremiumMonthly();
        yearlySku = app.preferences.getPremiumYearly();

        // Initialize views
        initViews(savedInstanceState);

        // Register content observer
        DatabaseManager.registerObserver("dummy_premium", premiumObserver);
        DatabaseManager.registerObserver("dummy_fire_tv_purchase_error", fireTvErrorObserver);
        DatabaseManager.registerObserver("dummy_billing", billingObserver);

        // Set activity callback
        app.setActivityCallback(this, this);

        // Init inventory
        if (app.isBillingReady() && !TextUtils.isEmpty(monthlySku) && !TextUtils.isEmpty(yearlySku)) {
            app.querySubscriptions(false);
        }

        // Reload user data
        app.loadUserData(2, false);

        // Track show premium event
        app.sessionTracker.trackEvent("tv_premium",
                "tv_premium_show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reset content observer
        DatabaseManager.unregisterObserver(premiumObserver);
        DatabaseManager.unregisterObserver(fireTvErrorObserver);
        DatabaseManager.unregisterObserver(billingObserver);

        // Clear callback
        app.clearActivityCallback(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                selectPlan(true);
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                selectPlan(false);
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                selectPlan(false);
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                selectPlan(true);
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // initViews reads this flag back when the activity is recreated.
        outState.putBoolean("is_monthly", monthlySelected);
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a destroyed
     * activity alive. When the reference has been cleared, the message is dropped. The switch runs
     * after super.dispatchMessage, so any posted callback or handleMessage runs first.
     */
    public static class PremiumHandler extends Handler {

        static private final int PURCHASE_SUCCESS = 0;
        static private final int INVENTORY_REFRESHED = 1;
        static private final int PURCHASE_VERIFIED = 2;
        static private final int FIRETV_PURCHASE_ERROR = 3;
        static private final int PURCHASE_ERROR = 4;

        public WeakReference activityRef;

        public PremiumHandler(TVPremiumActivity activity) {
            super();

            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            TVPremiumActivity activity = (TVPremiumActivity)activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case PURCHASE_SUCCESS:
                    // Fires when the premium observer sees a change, but closes the screen only if
                    // app.hasPremium() is true by then.
                    if (activity.app.hasPremium()) {
                        activity.finish();
                    }
                    break;
                case INVENTORY_REFRESHED:
                    // Queries only the non-empty SKUs, as type "subs", and skips the query when
                    // billing isn't ready or no SKU is set.
                    ArrayList<String> skuList = new ArrayList<>();
                    if (!TextUtils.isEmpty(activity.monthlySku)) {
                        skuList.add(activity.monthlySku);
                    }
                    if (!TextUtils.isEmpty(activity.yearlySku)) {
                        skuList.add(activity.yearlySku);
                    }

                    // Update price from product details
                    if (activity.app.isBillingReady() && skuList.size() != 0) {
                        SkuDetailsParams.Builder builder =
                                SkuDetailsParams.newBuilder();
                        builder.setSkusList(skuList)
                                .setType("subs");
                        activity.app.billingClient.g(builder.build(), activity.skuDetailsListener);
                    }
                    break;
                case PURCHASE_VERIFIED:
                    // Marks the serial as authorized and closes the dialogs, then returns
                    // RESULT_OK to the caller before finishing.
                    activity.app.setSerialAuthorized(true);
                    activity.loadingDialog.dismissAll();

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
                case FIRETV_PURCHASE_ERROR:
                    AccountHelper.showToast(activity, StringResourceIds.premium_fire_tv_error);
                    break;
                case PURCHASE_ERROR:
                    activity.loadingDialog.dismissAll();

                    // An empty server message only dismisses the dialog, with no alert.
                    String errorMessage = (String)msg.obj;
                    if (!TextUtils.isEmpty(errorMessage)) {
                        activity.loadingDialog.showAlert(null, errorMessage, null);
                    }
                    break;
            }
        }
    }

    /**
     * Each observer gets a null Handler, so onChange runs on whatever thread delivers the
     * notification; posting to handler moves the work back to the handler's thread.
     */
    public TVPremiumActivity() {
        billingObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Reload product details
                handler.sendEmptyMessage(PremiumHandler.INVENTORY_REFRESHED);
            }
        };

        premiumObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Close when premium is active
                handler.sendEmptyMessage(PremiumHandler.PURCHASE_SUCCESS);
            }
        };

        fireTvErrorObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Show purchase error
                handler.sendEmptyMessage(PremiumHandler.FIRETV_PURCHASE_ERROR);
            }
        };
    }
}
