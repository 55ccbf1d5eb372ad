/*
 * Shows the user's coin balance, coin history, the coins about to expire and one banner in a
 * single list, fetching each from the server API on the shared executor. Each worker posts a
 * numbered message to ActivityHandler, which applies the result to CoinLogAdapter on the main
 * thread where onCreate created it. Failures are sent as message 5 with the server's text.
 * onCreate creates the handler and uiHelper before initViews, which builds the adapter before
 * starting any load. Loaded values are saved in onSaveInstanceState and reapplied by initViews on
 * restore, and a change reported to dataObserver closes the screen.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.BannerItem;
import unnamed.CoinHistoryItem;
import unnamed.CoinLogAdapter;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.ExpiringCoinItem;
import unnamed.ViewIds;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.StringResourceIds;

public class CoinDetailActivity extends BaseActivity {
    public RelativeLayout contentLayout;
    public CoinLogAdapter adapter;
    /**
     * Created in onCreate before initViews, because every worker task posts its result through it
     * and initViews may start loads at once.
     */
    public ActivityHandler handler;
    /**
     * Starts empty and is replaced by message 1 or by a restored bundle; onSaveInstanceState
     * stores it only when it is non-empty.
     */
    public ArrayList<CoinHistoryItem> coinHistories = new ArrayList<>();
    /**
     * Set by the banner worker before it sends message 3, which then reads it; on restore it is
     * null when no banner was saved.
     */
    public BannerItem banner;
    public AccountHelper uiHelper;

    /**
     * Static and holding the activity weakly, so queued messages do not keep a closed activity
     * alive.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<CoinDetailActivity> activityRef;

        public ActivityHandler(CoinDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            CoinDetailActivity activity = activityRef.get();

            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null)
                return;
            // Messages 1 and 5 carry their data in obj; every other message reads its data from
            // activity fields or arg1.
            switch (msg.what) {
                // Message 0 reads the balance from app.userProfile.coin when it is handled, so the
                // adapter shows whatever the profile holds at that moment.
                case 0:
                    if (activity.adapter != null) {
                        activity.adapter.setCoinBalance(activity.app.userProfile.coin);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    // The overlay is dismissed before the adapter null check, so it is removed
                    // even when the list cannot be shown.
                    activity.uiHelper.dismissAll();
                    activity.coinHistories = (ArrayList<CoinHistoryItem>) msg.obj;
                    if (activity.adapter != null) {
                        activity.adapter.setItems(activity.coinHistories);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;

                // Message 2: arg1 is the summed coin count from loadCoinSummary; for example,
                // items of 10 and 5 coins arrive as 15.
                case 2:
                    if (activity.adapter != null) {
                        activity.adapter.setExpireDays(msg.arg1);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;

                case 3:
                    if (activity.adapter != null) {
                        activity.adapter.setBanner(activity.banner);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;

                case 4:
                    // Message 4 comes only from dataObserver.
                    activity.finish();
                    break;

                case 5:
                    activity.uiHelper.dismissAll();
                    // Every failure path sends the server's text here; a null or empty text still
                    // dismisses the overlay but is neither logged nor shown.
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        Logger.log("CoinDetailActivity", message);

                        activity.uiHelper.showMessage(message);
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when offline, without a toast. On success, message 0 rereads
     * app.userProfile.coin; the balance is not taken from the result here.
     */
    public final void loadCoinBalance() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        // The request runs off the main thread, and only the handler touches the adapter; code 1
        // means success here, as in every request in this file.
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.getCoinBalance(app.userProfile);
                if (result.code == 1) {
                    handler.sendEmptyMessage(0);
                } else {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = result.message;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Starts two independent requests, the expiring-coin summary and the banner list, so messages
     * 2 and 3 can arrive in either order. Like loadCoinBalance, it skips silently when offline and
     * opens no overlay.
     */
    public final void loadCoinSummary() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.fetchCoinSummary();

                Message message = Message.obtain();
                if (result.code == 1) {
                    message.what = 2;
                    // Sum of the coins that are about to expire
                    message.arg1 = 0;
                    // An empty list leaves arg1 at 0; three items of 10, 20 and 5 coins give 35.
                    for (ExpiringCoinItem coin : (ArrayList<ExpiringCoinItem>) result.data)
                        message.arg1 += coin.coin;
                } else {
                    message.what = 5;
                    message.obj = result.message;
                }

                handler.sendMessage(message);
            }
        });

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.fetchBanners(true);
                if (result.code == 1) {
                    ArrayList<BannerItem> banners = (ArrayList<BannerItem>) result.data;
                    // With no banners nothing is sent, so the adapter keeps whatever banner it
                    // already shows.
                    if (banners.size() == 0)
                        return;

                    // Only the first banner is used.
                    banner = banners.get(0);
                    handler.sendEmptyMessage(3);
                } else {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = result.message;

                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Unlike the other loads, this one shows a toast when offline and covers contentLayout with an
     * overlay, which message 1 or 5 then removes.
     */
    public final void loadCoinHistories() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            uiHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        uiHelper.showOverlay(contentLayout);

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.fetchCoinHistories();
                if (result.code == 1) {
                    // The list is sorted on the worker thread and passed with message 1; the
                    // handler stores it in the field and hands this same list to the adapter.
                    ArrayList<CoinHistoryItem> histories = (ArrayList<CoinHistoryItem>) result.data;

                    // Newest first
                    Collections.sort(histories, new Comparator<CoinHistoryItem>() {
                        @Override
                        public int compare(CoinHistoryItem o1, CoinHistoryItem o2) {
                            // The comparator returns -1, 0 or 1 by comparing rather than
                            // subtracting; for example, created 200 against 100 returns -1, so 200
                            // sorts first.
                            if (o1.created == o2.created)
                                return 0;

                            return o1.created > o2.created ? -1 : 1;
                        }
                    });

                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = histories;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = result.message;

                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Needs handler and uiHelper set first, because a fresh start calls the three loads right away
     * and loadCoinHistories uses uiHelper.
     */
    public final void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = findViewById(ViewIds.title_text);
        titleText.setText(getString(StringResourceIds.coin_detail_title));

        RecyclerView recyclerView = findViewById(ViewIds.coin_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CoinLogAdapter(this);
        // Seeds the balance from the profile, so a value is visible before loadCoinBalance
        // answers.
        adapter.setCoinBalance(app.userProfile.coin);
        recyclerView.setAdapter(adapter);

        contentLayout = findViewById(ViewIds.coin_detail_layout);

        // A fresh start fetches everything; a restore reapplies the saved balance, expire_coin
        // value and banner, and fetches only the histories when none were saved.
        if (savedInstanceState == null) {
            loadCoinBalance();
            loadCoinHistories();
            loadCoinSummary();
        } else {
            adapter.setCoinBalance(savedInstanceState.getInt("coin"));
            adapter.setExpireDays(savedInstanceState.getInt("expire_coin"));
            banner = savedInstanceState.getParcelable("banner");
            adapter.setBanner(banner);

            ArrayList<CoinHistoryItem> histories;
            histories = savedInstanceState.getParcelableArrayList("coin_histories");
            // The list is absent when it was empty at save time, for example while it was still
            // loading, so it is loaded again.
            if (histories != null)
                coinHistories = histories;
            else
                loadCoinHistories();
            adapter.setItems(coinHistories);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK triggers this: the balance is redrawn from the
        // profile and the history is fetched again.
        if (resultCode == RESULT_OK && requestCode == 100) {
            handler.sendEmptyMessage(0);
            loadCoinHistories();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_coin_detail);

        handler = new ActivityHandler(this);
        uiHelper = new AccountHelper(this);

        // Registered here and removed in onDestroy, so the observer is active only while the
        // activity exists.
        DatabaseManager.registerObserver("dummy_delete_user_data", dataObserver);
        initViews(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DatabaseManager.unregisterObserver(dataObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back from the adapter, so they hold what was last displayed, not
        // what was last fetched.
        outState.putInt("coin", adapter.getCoinBalance());
        outState.putInt("expire_coin", adapter.getExpireDays());
        if (coinHistories.size() != 0)
            outState.putParcelableArrayList("coin_histories", coinHistories);
        if (banner != null)
            outState.putParcelable("banner", banner);
    }

    // Closes the screen when the observed user data changes
    public ContentObserver dataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            handler.sendEmptyMessage(4);
        }
    };
}
