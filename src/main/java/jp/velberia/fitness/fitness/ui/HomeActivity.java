/*
 * Shows workout plans and categories in one list, with a header for users who are logged in and
 * lack premium. Both lists load on the shared executor. Plans come from the data store cache and
 * then the server. Categories come from the cache first, and then message 2 fetches them from the
 * server. HomeHandler applies results to the adapter, shows error text, closes the screen when a
 * training-over change arrives, and refreshes the header on user-data changes. onCreate registers
 * a connectivity receiver and the database observers, and onDestroy removes them. Non-empty lists
 * are kept across recreation through the saved state.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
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

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.HomeCategoryAdapter;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class HomeActivity extends BaseActivity {

    /**
     * Both lists start empty. A non-empty list makes its load method return at once, so each list
     * is fetched at most once unless it is still empty.
     */
    private ArrayList categories = new ArrayList<>();
    private ArrayList workoutPlans = new ArrayList<>();
    private RelativeLayout homeLayout;
    private HomeCategoryAdapter adapter;
    private HomeHandler handler;
    private AccountHelper dialogHelper;

    /**
     * Reads the cached categories, posts message 0 if any exist, then always posts message 2,
     * which does the server fetch. With a cache this gives 0 then 2 with arg1 0: cached rows show
     * at once and the server result replaces them without an overlay.
     */
    private void loadCategories() {
        if (categories.size() != 0) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = app.dataStore.getHash("all_category");
                if (!TextUtils.isEmpty(result)) {
                    categories = ResponseParser.parseCategoryList(result, app);
                    handler.sendEmptyMessage(0);
                }
                Message msg = Message.obtain();
                msg.what = 2;
                // arg1 is 1 only when the cache was empty. That is the case where message 2 shows
                // the loading overlay.
                msg.arg1 = TextUtils.isEmpty(result) ? 1 : 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Offline, only cached plans are shown, and nothing is posted if the cache is empty. Online, a
     * successful fetch replaces the cached plans. A failed fetch posts the error as message 5,
     * then the cached plans if there are any.
     */
    private void loadWorkoutPlans() {
        if (workoutPlans.size() != 0) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = app.dataStore.getHash("workout_plan");
                if (!TextUtils.isEmpty(result)) {
                    // The data is cached in data store
                    workoutPlans = ResponseParser.parseGroupList(result);
                }
                if (!NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                    // Offline: show the cached plans only
                    if (workoutPlans.size() != 0) {
                        handler.sendEmptyMessage(1);
                    }
                    return;
                }
                ApiResult apiResult = app.serverApi.fetchWorkoutPlans();
                // A code of 1 means the fetch succeeded, and apiResult.data then holds the plan
                // list.
                if (apiResult.code == 1) {
                    // Fetch success
                    workoutPlans = (ArrayList) apiResult.data;
                    handler.sendEmptyMessage(1);
                } else {
                    // Fetch failed
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = apiResult.message;
                    handler.sendMessage(msg);
                    if (workoutPlans.size() != 0) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    private void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = findViewById(ViewIds.title_text);
        tv.setText(StringResourceIds.tab_category);

        homeLayout = (RelativeLayout) findViewById(ViewIds.home_layout);

        RecyclerView list = (RecyclerView) findViewById(ViewIds.home_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeCategoryAdapter(this, false);
        // The header shows only for a logged-in user without premium. Message 4 recomputes the
        // same condition after user data changes.
        adapter.setShowHeader(UserProfile.isLoggedIn(this) && !app.hasPremium());
        list.setAdapter(adapter);

        // populate data
        if (savedInstanceState == null) {
            // A fresh start loads both lists. After recreation, the restored lists go straight to
            // the adapter and nothing is fetched here.
            loadWorkoutPlans();
            loadCategories();
        } else {
            // The saved sizes tell whether a list was stored. A saved size of 0 leaves the field
            // as its initial empty list.
            int categoriesSize = savedInstanceState.getInt("categories_size");
            // restore categories
            if (categoriesSize != 0) {
                categories = savedInstanceState.getParcelableArrayList("categories");
            }
            int workoutPlanSize = savedInstanceState.getInt("workout_plans_size");
            if (workoutPlanSize != 0) {
                workoutPlans = savedInstanceState.getParcelableArrayList("workout_plans");
            }
            adapter.setWorkoutPlans(workoutPlans);
            adapter.setCategories(categories);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Built with a null handler, so onChange is not tied to the main thread. It only posts message
     * 3, and the handler closes the activity on the main thread.
     */
    private ContentObserver trainingOverObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(3);
        }
    };

    /**
     * Shared by three database keys, so a change to any of them posts message 4 to refresh the
     * header.
     */
    private ContentObserver userDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(4);
        }
    };

    /**
     * Each connectivity broadcast calls loadCategories, which does nothing once categories are
     * present. So only an empty list is retried.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                loadCategories();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_home);
        handler = new HomeHandler(this);
        dialogHelper = new AccountHelper(this);

        initViews(savedInstanceState);

        // Register receivers;
        // Connectivity
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the receiver is registered with an explicit export flag, here
        // RECEIVER_EXPORTED. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(connectivityReceiver, connectivityFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, connectivityFilter);
        }
        // Database
        DatabaseManager.registerObserver("dummy_training_over", trainingOverObserver);
        DatabaseManager.registerObserver("dummy_premium", userDataObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", userDataObserver);
        DatabaseManager.registerObserver("dummy_get_user_data", userDataObserver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and observer registrations made in onCreate.
        unregisterReceiver(connectivityReceiver);
        DatabaseManager.unregisterObserver(trainingOverObserver);
        DatabaseManager.unregisterObserver(userDataObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sizes are stored even when they are zero, because initViews reads them to decide
        // whether each list was saved.
        int categoriesSize = categories.size();
        outState.putInt("categories_size", categoriesSize);
        if (categoriesSize != 0) {
            outState.putParcelableArrayList("categories", categories);
        }
        int workoutPlanSize = workoutPlans.size();
        outState.putInt("workout_plans_size", workoutPlanSize);
        if (workoutPlanSize != 0) {
            outState.putParcelableArrayList("workout_plans", workoutPlans);
        }
    }

    private static class HomeHandler extends Handler {
        private WeakReference activityRef;

        HomeHandler(HomeActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            HomeActivity activity = (HomeActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Categories fetched
                        if (activity.adapter != null) {
                            activity.adapter.setCategories(activity.categories);
                            activity.adapter.notifyDataSetChanged();
                        }
                        activity.dialogHelper.dismissAll();
                        break;
                    case 1:
                        if (activity.adapter != null) {
                            // Workout plans loaded
                            activity.adapter.setWorkoutPlans(activity.workoutPlans);
                            activity.adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        // Offline, this shows a network toast and makes no request. Otherwise the
                        // overlay appears only when arg1 says the cache was empty, and the worker
                        // below fetches the categories.
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            activity.dialogHelper.showToastResource(StringResourceIds.network_error);
                            return;
                        }
                        if (msg.arg1 == 1) {
                            // Showing overlay only when no cached data exists
                            activity.dialogHelper.showOverlay(activity.homeLayout);
                        }
                        BaseApplication.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = activity.app.serverApi.getCategories();
                                // On success the server list replaces the cached one and message 0
                                // shows it. On failure, message 5 reports the error, and message 0
                                // follows only if cached categories exist.
                                if (result.code == 1) {
                                    activity.categories = (ArrayList) result.data;
                                    sendEmptyMessage(0);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 5;
                                    msg.obj = result.message;
                                    sendMessage(msg);
                                    if (activity.categories.size() != 0) {
                                        // Cached categories exist, show them
                                        sendEmptyMessage(0);
                                    }
                                }
                            }
                        });
                        break;
                    case 3:
                        // Training over, close the activity
                        activity.finish();
                        break;
                    case 4:
                        // Recomputes the header flag, for example after login or a premium change,
                        // and redraws the list.
                        activity.adapter.setShowHeader(UserProfile.isLoggedIn(activity) && !activity.app.hasPremium());
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case 5:
                        // Notify error
                        String errorMsg = (String) msg.obj;
                        // Null or empty error text is neither logged nor shown, but the dialogs
                        // below are still dismissed.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Logger.debug("HomeActivity", "Error msg: " + errorMsg);
                            activity.dialogHelper.showMessage(errorMsg);
                        }
                        // Reset dialogs
                        activity.dialogHelper.dismissAll();
                        break;
                }
            }
        }
    }
}
