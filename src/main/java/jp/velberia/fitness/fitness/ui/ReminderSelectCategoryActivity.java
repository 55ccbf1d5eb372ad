/*
 * Lets the user pick a workout category for a reminder. loadCategories reads the cached category
 * JSON on the executor and posts 0 to show it if present. It then always posts 1, whose arg1 tells
 * if the cache was empty. CategoryHandler's case 1 fetches categories from the server on the
 * executor and posts 0 on success, or 2 with the error text, plus 0 again if categories are
 * already held. A connectivity receiver reruns loadCategories, and an OK result for request 0 is
 * passed to this screen's caller before it finishes.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import java.util.concurrent.Executor;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.AccountHelper;
import unnamed.HomeCategoryAdapter;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class ReminderSelectCategoryActivity extends BaseActivity {
    /**
     * Built in onCreate, so its cases run on the main thread; the weak reference lets a finished
     * activity be collected while messages wait.
     */
    public static class CategoryHandler extends Handler {
        public WeakReference activityRef;

        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
            final ReminderSelectCategoryActivity activity = (ReminderSelectCategoryActivity) activityRef.get();

            if (activity != null) {
                switch (message.what) {
                case 0:
                    activity.categoryAdapter.setCategories(activity.categories);
                    activity.categoryAdapter.notifyDataSetChanged();
                    activity.layoutHelper.dismissAll();
                    return;

                // The overlay is dismissed on every error. Text is shown and logged only when
                // showErrors is true and the message is non-empty.
                case 2:
                    activity.layoutHelper.dismissAll();

                    String errorHint = (String) message.obj;
                    if (isShowErrors(activity) && !TextUtils.isEmpty(errorHint)) {
                        activity.layoutHelper.showMessage(errorHint);
                        Logger.log("ReminderSelectCategoryActivity", (new StringBuilder()).append("Error happened: ").append(errorHint).toString());
                    }
                    return;

                case 1:
                    // Without a network there is no server fetch; any cached list already shown by
                    // message 0 stays.
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        activity.layoutHelper.showToastResource(StringResourceIds.network_error);
                        return;
                    }

                    // arg1 is 1 when nothing was cached locally
                    if (message.arg1 == 1) {
                        activity.layoutHelper.showOverlay(activity.homeLayout);
                    }

                    Executor executor = BaseApplication.executor;

                    Runnable loader = new Runnable() {

                        @Override
                        public void run() {
                            ApiResult result;
                            result = activity.app.serverApi.getCategories();
                            // A code of 1 is handled as success; the result data replaces
                            // categories on the executor thread before message 0 binds it.
                            if (result.code == 1) {
                                activity.categories = (ArrayList) result.data;
                                sendEmptyMessage(0);
                            } else {
                                Message errorMessage = Message.obtain();
                                errorMessage.what = 2;
                                errorMessage.obj = result.message;
                                sendMessage(errorMessage);
                                // After a failure, categories already held from the cache are
                                // rebound so the list is not left blank.
                                if (activity.categories.size() != 0)
                                    sendEmptyMessage(0);
                            }
                        }

                    };

                    executor.execute(loader);
                    return;
                }
            }
        }

        public CategoryHandler(ReminderSelectCategoryActivity activity) {
            activityRef = new WeakReference(activity);
        }
    }

    /**
     * Starts empty; once filled, loadCategories returns early.
     */
    public ArrayList categories;
    public HomeCategoryAdapter categoryAdapter;
    public RelativeLayout homeLayout;
    public AccountHelper layoutHelper;
    public CategoryHandler handler;
    public boolean showErrors;
    public BroadcastReceiver networkReceiver;

    public ReminderSelectCategoryActivity() {
        categories = new ArrayList();
        showErrors = false;
        // Reloads on regaining a network and shows a toast on losing it.
        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    reloadCategories(ReminderSelectCategoryActivity.this);
                }
                else {
                    layoutHelper.showToastResource(StringResourceIds.network_error);
                }
            }

        };
    }

    public final void loadCategories() {
        // After any successful load, later connectivity broadcasts do nothing here.
        if (categories.size() != 0)
            return;
        Executor executor = BaseApplication.executor;
        Runnable loader = new Runnable() {

            @Override
            public void run() {
                String categoryString = app.dataStore.getHash("all_category");
                if (!TextUtils.isEmpty(categoryString)) {
                    categories = ResponseParser.parseCategoryList(categoryString, app);
                    // Posted before message 1 on the same handler, so cached data is bound before
                    // the server fetch starts.
                    handler.sendEmptyMessage(0);
                }

                Message message = Message.obtain();
                message.what = 1;
                // 1 when the cache is empty, so the handler shows the overlay during the server
                // fetch.
                message.arg1 = TextUtils.isEmpty(categoryString) ? 1 : 0;
                handler.sendMessage(message);
            }

        };
        executor.execute(loader);
    }

    public static void reloadCategories(ReminderSelectCategoryActivity activity) {
        activity.loadCategories();
    }

    public static boolean isShowErrors(ReminderSelectCategoryActivity activity) {
        return activity.showErrors;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the selection data is forwarded to this screen's caller.
        if (resultCode == -1 && requestCode == 0) {
            setResult(-1, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reminder_select_category);
        handler = new CategoryHandler(this);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(StringResourceIds.reminder_select_workout);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // From SDK 33 the flags overload is used; 2 is Context.RECEIVER_EXPORTED.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, networkFilter, 2);
        } else registerReceiver(networkReceiver, networkFilter);

        layoutHelper = new AccountHelper(this);
        RecyclerView categoryListView = (RecyclerView) findViewById(ViewIds.rv_category_list);
        categoryListView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new HomeCategoryAdapter(this, true);
        // -1 when the starting intent has no reminder id; the adapter receives it either way.
        long id = getIntent().getLongExtra("reminder_id", -1L);
        categoryAdapter.setReminderId(id);
        categoryListView.setAdapter(categoryAdapter);
        homeLayout = (RelativeLayout) findViewById(ViewIds.home_layout);
        loadCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; a receiver left registered would leak the
        // activity.
        unregisterReceiver(networkReceiver);
    }

}
