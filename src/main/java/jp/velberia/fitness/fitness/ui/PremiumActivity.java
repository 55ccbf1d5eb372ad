/*
 * Sells a premium subscription through the Google Play Billing Library and has the server verify
 * the purchase. onCreate registers a ContentObserver on the "dummy_billing" key and passes this
 * BillingListener to app.setActivityCallback. A change on that key posts message 1, which queries
 * subscription details for the stored product ids; purchaseListener hands the reply to
 * updateDetailPrices, which refreshes the price labels. On a successful purchase,
 * onPurchaseSucceeded saves and acknowledges it, and an OK acknowledgement leads to
 * verifyPurchaseAsync. That worker posts 0 or 2 to PremiumHandler, which marks the user premium
 * and closes the screen, or shows the error.
 */
package jp.velberia.fitness.fitness.ui;

import unnamed.DatabaseManager;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.velberia.fitness.fitness.BaseApplication;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import unnamed.ColorRes;
import unnamed.ProductInfo;
import unnamed.Logger;
import unnamed.BillingListener;
import unnamed.LayoutRes;
import unnamed.ImageManager;
import unnamed.DrawableRes;
import unnamed.DrawableIds;
import unnamed.AccountHelper;
import com.android.billingclient.api.BillingFlowParams;
import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.ViewIds;
import unnamed.StringResourceIds;

public class PremiumActivity extends BaseActivity implements View.OnClickListener, BillingListener {
    public TextView monthlyDetail;
    public TextView yearlyDetail;
    public TextView yearlyComment;
    public TextView yearlyTitle;
    public TextView monthlyTitle;
    public LinearLayout monthlyLayout;
    public LinearLayout yearlyLayout;
    public AccountHelper progressHelper;
    public PremiumHandler handler;
    public boolean monthlySelected = true; // true while the monthly plan is selected
    /**
     * These hold the product ids read in onCreate. Message 1 queries only the non-empty ones, and
     * an empty value makes the matching purchase action return early.
     */
    public String monthlyPrice;
    public String yearlyPrice;

    /**
     * The handler is bound to the main looper, because it is created in onCreate. It holds the
     * activity weakly, so messages that arrive after the activity is collected are dropped.
     */
    public static class PremiumHandler extends Handler {
        public WeakReference<PremiumActivity> activityRef;

        public PremiumHandler(PremiumActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
            PremiumActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                // purchase verified by the server
                case 0:
                    // Premium is recorded and the overlay removed before finish, so the caller
                    // receives RESULT_OK with premium already set.
                    activity.app.setPremium(true);
                    activity.progressHelper.dismissAll();
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    break;

                // verification failed, obj holds the error message
                case 2:
                    activity.progressHelper.dismissAll();
                    String error = (String) message.obj;
                    if (!TextUtils.isEmpty(error)) {
                        activity.progressHelper.showMessage(error);
                    }
                    break;

                case 1:
                    // Query product details
                    List<String> productIds = new ArrayList<>();
                    // If billing is not ready or both ids are empty, the message is dropped
                    // without a query, and the labels keep their current text.
                    if (!TextUtils.isEmpty(activity.monthlyPrice)) {
                        productIds.add(activity.monthlyPrice);
                    }
                    if (!TextUtils.isEmpty(activity.yearlyPrice)) {
                        productIds.add(activity.yearlyPrice);
                    }
                    if (!activity.app.isBillingReady() || productIds.size() == 0) {
                        return;
                    }

                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    // "subs" asks for subscription products. The reply goes to purchaseListener,
                    // the same listener for every query.
                    builder.setSkusList(productIds).setType("subs");
                    activity.app.billingClient.querySkuDetailsAsync(
                            builder.build(), activity.purchaseListener);
                    break;
            }
        }
    }

    /**
     * Returns early when nothing changes. The selected plan gets the "on" background and white
     * text; the other plan gets the "off" background and setting_text colour.
     */
    public final void setMonthlySelected(boolean selected) {
        if (selected == monthlySelected) {
            return;
        }
        monthlySelected = selected;
        if (monthlySelected) {
            monthlyLayout.setBackground(getResources().getDrawable(DrawableIds.premium_on_selector));
            yearlyLayout.setBackground(getResources().getDrawable(DrawableIds.premium_off_selector));
            monthlyTitle.setTextColor(getResources().getColor(ColorRes.white));
            monthlyDetail.setTextColor(getResources().getColor(ColorRes.white));
            yearlyTitle.setTextColor(getResources().getColor(ColorRes.setting_text));
            yearlyDetail.setTextColor(getResources().getColor(ColorRes.setting_text));
            yearlyComment.setTextColor(getResources().getColor(ColorRes.setting_text));
        } else {
            monthlyLayout.setBackground(getResources().getDrawable(DrawableIds.premium_off_selector));
            yearlyLayout.setBackground(getResources().getDrawable(DrawableIds.premium_on_selector));
            monthlyTitle.setTextColor(getResources().getColor(ColorRes.setting_text));
            monthlyDetail.setTextColor(getResources().getColor(ColorRes.setting_text));
            yearlyTitle.setTextColor(getResources().getColor(ColorRes.white));
            yearlyDetail.setTextColor(getResources().getColor(ColorRes.white));
            yearlyComment.setTextColor(getResources().getColor(ColorRes.white));
        }
    }

    /**
     * When offline, it shows a toast and returns without contacting the server. The amount sent
     * comes from the monthly or yearly preference, chosen by monthlySelected at the moment the
     * worker runs.
     */
    public final void verifyPurchaseAsync(final Purchase purchase) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            progressHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result =
                        app.serverApi.verifyPurchase(
                                purchase,
                                app.userProfile,
                                monthlySelected ? app.preferences.getPremiumAmount() : app.preferences.getPremiumAmountYearly());
                // Code 1 posts message 0; any other code posts message 2, carrying result.message
                // for display.
                if (result.code == 1) {
                    handler.sendEmptyMessage(0);
                } else {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = result.message;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onPurchaseSucceeded(final Purchase purchase) {
        Logger.debug("PremiumActivity", "Purchase successful");
        // Kept so BaseApplication.checkLatestPurchase sends it to the server again at the next start.
        app.preferences.setPremiumPurchase(purchase);
        // verifyPurchaseAsync is called only from the acknowledgement callback, so in this
        // activity a failed acknowledgement never reaches the server.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.e())
                        .build();
        app.billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,
                acknowledgeResult -> onPurchaseAcknowledgeResult(purchase, acknowledgeResult));

        // The label follows the current selection, for example "buypremium yearly success".
        String subscriptionSheetCell =
                "buypremium " + (monthlySelected ? "monthly" : "yearly") + " success";
        app.sessionTracker.trackEvent(
                "pay",
                subscriptionSheetCell);

        ProductInfo product;
        if (monthlySelected) {
            product = app.monthlyProduct;
        } else {
            product = app.yearlyProduct;
        }
        // With no cached product for the selected plan, only this attribution event is skipped;
        // the acknowledgement and tracking above have already run.
        if (product == null) {
            return;
        }
        // The event name appends the stored plan label; for example, a label "x" gives
        // "premium_x".
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_revenue", product.price);
        eventValues.put("af_content_type", product.label);
        eventValues.put("af_content_id", product.sku);
        eventValues.put("af_currency", product.priceDetail);
        app.appsFlyer.logEvent(
                PremiumActivity.this,
                "premium_" + app.preferences.getPlanLabel(),
                eventValues);
    }

    private void onPurchaseAcknowledgeResult(
            Purchase purchase, com.android.billingclient.api.a acknowledgeResult) {
        // 0: OK
        if (acknowledgeResult.b() == 0) {
            verifyPurchaseAsync(purchase);
        }
    }

    @Override
    public void onPurchaseFailed(com.android.billingclient.api.BillingResult result) {
        // The overlay is removed for every result, including the two codes that show nothing.
        progressHelper.dismissAll();
        // 7: item already owned, 1: user canceled
        if (result.b() == 7) {
            Logger.warn("PremiumActivity", "Need call API");
        } else if (result.b() != 1) {
            progressHelper.showMessage("Error purchasing: " + result.a());

            String subscriptionSheetCell =
                    "buypremium " + (monthlySelected ? "monthly" : "yearly") + " failed";
            app.sessionTracker.trackEvent(
                    "pay",
                    subscriptionSheetCell);
        }
    }

    private void updateDetailPrices(
            com.android.billingclient.api.BillingResult result, List purchases) {
        // processInventory receives the query reply first. The labels are then filled from the
        // amounts stored in preferences, not read from the list directly.
        app.processInventory(result, purchases);
        monthlyDetail.setText(
                getString(StringResourceIds.premium_monthly_detail, app.preferences.getPremiumAmount()));
        yearlyDetail.setText(
                getString(StringResourceIds.premium_yearly_detail, app.preferences.getPremiumAmountYearly()));
    }

    public final void initViews(Bundle savedInstanceState) {
        // Top margins add the status bar height, because onCreate makes the status bar translucent
        // and the layout extends under it.
        int statusBarHeight = NetworkUtils.getStatusBarHeight(this);
        int screenWidth = NetworkUtils.getScreenWidth(this);

        ImageView cancelImage = findViewById(ViewIds.cancel_image);
        cancelImage.setOnClickListener(this);
        RelativeLayout.LayoutParams cancelParams =
                (RelativeLayout.LayoutParams) cancelImage.getLayoutParams();
        cancelParams.setMargins(
                cancelParams.leftMargin,
                cancelParams.topMargin + statusBarHeight,
                cancelParams.rightMargin,
                cancelParams.bottomMargin);
        cancelImage.setLayoutParams(cancelParams);

        ImageView logoImage = findViewById(ViewIds.logo_image);
        RelativeLayout.LayoutParams logoParams =
                (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
        // Integer division: a 1080 px screen gives 2160 / 7 = 308 px.
        logoParams.width = screenWidth * 2 / 7;
        logoParams.setMargins(
                logoParams.leftMargin,
                logoParams.topMargin + statusBarHeight,
                logoParams.rightMargin,
                logoParams.bottomMargin);
        logoImage.setLayoutParams(logoParams);
        ImageManager.loadPlaceholder(this, logoImage, DrawableRes.new_white_logo, false);

        ImageView premiumImage = findViewById(ViewIds.premium_image);
        LinearLayout.LayoutParams premiumParams =
                (LinearLayout.LayoutParams) premiumImage.getLayoutParams();
        // A 1080 px screen gives 3240 / 8 = 405 px.
        premiumParams.width = screenWidth * 3 / 8;
        premiumImage.setLayoutParams(premiumParams);
        ImageManager.loadPlaceholder(this, premiumImage, DrawableRes.premium, false);

        TextView detailText = findViewById(ViewIds.detail_text);
        detailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        detailText.getPaint().setAntiAlias(true);

        Button premiumButton = findViewById(ViewIds.premium_button);
        premiumButton.setOnClickListener(this);

        monthlyLayout = findViewById(ViewIds.monthly_layout);
        monthlyTitle = findViewById(ViewIds.monthly_title);
        monthlyDetail = findViewById(ViewIds.monthly_detail);
        yearlyLayout = findViewById(ViewIds.yearly_layout);
        yearlyTitle = findViewById(ViewIds.yearly_title);
        yearlyDetail = findViewById(ViewIds.yearly_detail);
        yearlyComment = findViewById(ViewIds.yearly_comment);

        // The monthly tile starts hidden; the monthly plan is offered through monthly_text and its
        // confirmation dialog.
        yearlyComment.setVisibility(View.GONE);
        monthlyLayout.setVisibility(View.GONE);

        // Fixed yen placeholders, shown until updateDetailPrices writes the stored amounts.
        monthlyDetail.setText(getString(StringResourceIds.premium_monthly_detail, "\u00A5480"));
        yearlyDetail.setText(getString(StringResourceIds.premium_yearly_detail, "\u00A54980"));

        TextView monthlyText = findViewById(ViewIds.monthly_text);
        monthlyText.setOnClickListener(this);

        // Defaults to yearly. Because monthlySelected starts true, a fresh start switches the
        // styling to the yearly plan.
        boolean is_monthly = false;
        if (savedInstanceState != null) {
            is_monthly = savedInstanceState.getBoolean("is_monthly");
        }
        setMonthlySelected(is_monthly);
    }

    /**
     * With a null Handler, onChange runs on the thread that raises the change; posting message 1
     * moves the details query to the main looper.
     */
    public ContentObserver observer =
            new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    handler.sendEmptyMessage(1);
                }
            };

    public final SkuDetailsResponseListener purchaseListener =
            (result, purchases) -> updateDetailPrices(result, purchases);

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.cancel_image) {
            finish();
        } else if (viewId == ViewIds.premium_button) {
            // This button buys the yearly plan from app.yearlyDetails and does nothing while no
            // yearly product id is stored.
            if (TextUtils.isEmpty(yearlyPrice)) {
                return;
            }
            progressHelper.showProgress();
            BillingFlowParams flowParams =
                    BillingFlowParams.newBuilder().setSkuDetails(app.yearlyDetails).build();
            int responseCode = app.billingClient.launchBillingFlow(this, flowParams).b();
            Logger.debug("PremiumActivity", "launchBillingFlow code: " + responseCode);

            app.sessionTracker.trackEvent(
                    "pay",
                    "select yearly");
        } else if (viewId == ViewIds.monthly_text) {
            // This local shadows the field. It is only the amount shown in the dialog, falling
            // back to the yen placeholder; the confirm action checks the product-id field.
            String monthlyPrice = app.preferences.getPremiumAmount();
            progressHelper.showTwoButtonMessage(
                    getString(
                            StringResourceIds.premium_monthly_dialog,
                            TextUtils.isEmpty(monthlyPrice) ? "\u00A5480" : monthlyPrice),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked when the user confirms, so an empty monthly product id
                            // closes the dialog without starting a billing flow.
                            if (TextUtils.isEmpty(PremiumActivity.this.monthlyPrice)) {
                                return;
                            }
                            progressHelper.showProgress();
                            BillingFlowParams flowParams =
                                    BillingFlowParams.newBuilder().setSkuDetails(app.monthlyDetails).build();
                            int responseCode = app.billingClient.launchBillingFlow(PremiumActivity.this, flowParams).b();
                            Logger.debug("PremiumActivity", "launchBillingFlow code: " + responseCode);
                        }
                    }, null);

            // Recorded as the dialog opens, before the user confirms or declines.
            app.sessionTracker.trackEvent(
                    "pay",
                    "select monthly");
        } else if (viewId == ViewIds.monthly_layout) {
            setMonthlySelected(true);
        } else if (viewId == ViewIds.yearly_layout) {
            setMonthlySelected(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(LayoutRes.activity_premium);

        handler = new PremiumHandler(this);
        progressHelper = new AccountHelper(this);

        // onDestroy unregisters this observer and clears the callback, so neither outlives the
        // activity.
        DatabaseManager.registerObserver("dummy_billing", observer);

        app.setActivityCallback(this, this);
        monthlyPrice = app.preferences.getPremiumMonthly();
        yearlyPrice = app.preferences.getPremiumYearly();

        initViews(savedInstanceState);

        // Subscriptions are queried here only when billing is ready and both product ids are
        // present.
        if (app.isBillingReady()
                && !TextUtils.isEmpty(monthlyPrice)
                && !TextUtils.isEmpty(yearlyPrice)) {
            app.querySubscriptions(false);
        }

        app.loadUserData(2, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DatabaseManager.unregisterObserver(observer);
        app.clearActivityCallback(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initViews reads this back on recreation, so the chosen plan and its styling survive the
        // restart.
        outState.putBoolean("is_monthly", monthlySelected);
    }
}
