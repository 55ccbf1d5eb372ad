package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import unnamed.CourseItem;
import unnamed.CourseListAdapter;
import unnamed.AccountHelper;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * Activity that lets the user pick a course for a reminder.
 */
public class ReminderSelectCourseActivity extends BaseActivity implements
        CourseListAdapter.OnCourseActionListener {

    // course category id
    private long categoryId = -1;

    // reminder id passed from the previous screen.
    private long reminderId = -1;

    // The last position of the course list which has request the server
    private int lastRequestedPosition = 0;

    // The display course list.
    private final ArrayList<CourseItem> courses = new ArrayList<>();

    // This handler is meant to handle the UI update
    private CourseHandler handler;

    // Record current course list loaded count, set 0 if the list is refreshed.
    private int loadedCount = 0;

    // The course list adapter
    private CourseListAdapter courseAdapter;

    // The status view
    private AccountHelper statusView;

    // Set once a request to the server has been made.
    private boolean loading = false;

    /**
     * Reloads from offset zero when connectivity returns, but only after at least one request has
     * finished, since the flag is set on the executor thread.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (loading) {
                    // Reload the list from the start once the network is back.
                    loadedCount = 0;
                    lastRequestedPosition = 0;
                    courses.clear();
                    requestCourses();
                }
            }
        }
    };

    /**
     * Holds the activity only weakly, so messages still queued after the screen is closed do not
     * keep it alive. Message codes: 1 shows the loaded list, 2 only redraws, 3 closes the screen,
     * 4 reports an error.
     */
    private static class CourseHandler extends Handler {
        private final WeakReference activityRef;


        CourseHandler(ReminderSelectCourseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Applies UI updates to the activity while it is still alive.
         */
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then the switch applies the update only if the
            // activity has not been collected.
            super.dispatchMessage(msg);
            ReminderSelectCourseActivity activity = (ReminderSelectCourseActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.courseAdapter.setCourses(activity.courses);
                        activity.courseAdapter.notifyDataSetChanged();
                        activity.statusView.dismissAll();
                        break;
                    case 2:
                        activity.courseAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        activity.finish();
                        break;
                    case 4:
                        String errorMsg = (String) msg.obj;
                        activity.statusView.dismissAll();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Logger.error("ReminderSelectCourseActivity", "Error happened: " + errorMsg);
                            activity.statusView.showMessage(errorMsg);
                        }
                        // After an error the cached page for the current offset is shown instead,
                        // and scrolling to the end asks for the failed page again.
                        activity.lastRequestedPosition = 0;
                        activity.loadCachedCourses();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reminder_select_course);
        handler = new CourseHandler(this);
        // Both ids default to -1 when the extra is absent.
        categoryId = getIntent().getLongExtra("category_id", -1L);
        reminderId = getIntent().getLongExtra("reminder_id", -1L);
        statusView = new AccountHelper(this);
        initViews();
        // Load the data from server
        requestCourses();
        // register the network broadcast receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The overload taking RECEIVER_EXPORTED is used only from API 33, where that constant
        // exists.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Initial the UI widgets.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(ViewIds.title_text);
        title.setText(StringResourceIds.reminder_select_workout);
        RecyclerView courseListView = findViewById(ViewIds.reminder_course_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        courseListView.setLayoutManager(layoutManager);
        courseListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * Callback method to be invoked when the RecyclerView has been scrolled.
             *
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx           The amount of horizontal scroll.
             * @param dy           The amount of vertical scroll.
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This is an item position, not a count. It equals the item count minus one only
                // when the last row is visible.
                int lastItemsVisibleCount = layoutManager.findLastVisibleItemPosition();
                // The position check stops repeated scroll events at the same bottom position from
                // sending duplicate requests.
                if (courseAdapter != null && courseAdapter.isFooterShown()
                        && lastItemsVisibleCount == courseAdapter.getItemCount() - 1
                        && lastItemsVisibleCount > lastRequestedPosition) {
                    // Only request again once the scroll passes the last requested position.
                    lastRequestedPosition = lastItemsVisibleCount;
                    requestCourses();
                }
            }
        });
        courseAdapter = new CourseListAdapter(courses, app.preferences.getOwnedCourses(), this, this, true);
        courseListView.setAdapter(courseAdapter);
    }

    /**
     * Load the data from server
     */
    private void requestCourses() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Cover the whole list with a progress overlay on the first load.
            if (loadedCount == 0) {
                // The overlay is shown only for the first page. Later pages load beneath the
                // visible list.
                statusView.showOverlay((RelativeLayout) findViewById(ViewIds.course_list_relativelayout));
            }
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Fetches run one at a time under the list lock. The cache read is queued as a
                    // separate executor task, so it runs outside this lock.
                    synchronized (courses) {
                        ApiResult result = app.serverApi.getCategoryCourses(
                                categoryId, loadedCount);
                        // Set whether or not the request succeeded, so a later reconnect always
                        // triggers a full reload.
                        loading = true;
                        if (result.code == 1) {
                            // The fetched page is read back from the cache.
                            loadCachedCourses();
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = result.message;
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
        } else {
            // While offline, the cached page for the current offset is shown with a toast.
            statusView.showToastResource(StringResourceIds.network_error);
            // Show whatever is cached while offline.
            loadCachedCourses();
        }
    }

    /**
     * Load cached course data on executor thread
     */
    private void loadCachedCourses() {
        BaseApplication.executor.execute(ReminderSelectCourseActivity.this::readCachedCourses);
    }

    /**
     * Retrieve and parse cached course data, then update UI
     */
    private void readCachedCourses() {
        // The cache key combines category and offset. For example, category 5 with 20 items loaded
        // reads "all_category_5_20". It must be read before the offset is advanced below.
        String coursesJsonStr = app.dataStore.getHash("all_category_" + categoryId + "_" + loadedCount);
        // With no cached page, no update message is sent, so an overlay shown for the first load
        // stays up.
        if (TextUtils.isEmpty(coursesJsonStr)) {
            return;
        }
        JsonObjectWrapper targetJsonObj = JsonParser.parse(coursesJsonStr);
        final ArrayList<CourseItem> courseItems = ResponseParser.parseSubscribableCourses(targetJsonObj, app);
        boolean has_next = targetJsonObj.getBoolean("has_next");
        handler.post(() -> {
            courseAdapter.setHasFooter(has_next);
            courses.addAll(courseItems);
            // The next request starts after the items parsed here. For example, 0 plus 20 gives offset
            // 20.
            loadedCount += courseItems.size();
            handler.sendEmptyMessage(1);
        });
    }

    @Override
    public void onCourseClick(int position) {
        // Without a reminder id, the edit screen opens with request code 0. With one, the chosen
        // course id goes back to the caller.
        if (reminderId == -1) {
            // open reminder edit activity.
            Intent intent = new Intent(this, ReminderEditActivity.class);
            intent.putExtra("course_id", courses.get(position).id);
            startActivityForResult(intent, 0);
        } else {
            // close me, and return course id.
            Intent intent = new Intent();
            intent.putExtra("course_id", courses.get(position).id);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onJoinClick(int index) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the edit screen opened on item click. Its success is passed on
        // and this screen closes.
        if (RESULT_OK == resultCode && requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver outlives the activity.
        unregisterReceiver(networkReceiver);
    }
}
