/*
 * Shows the courses of one category, or a cached recommended list, in a RecyclerView and lets the
 * user open or join each course. Loaders run on BaseApplication.executor, append into the shared
 * courses list and advance offset by the number of items added. Results reach the UI only as
 * numbered messages to CourseHandler, which runs on the thread that created it in onCreate.
 * ContentObservers registered with DatabaseManager and a connectivity receiver trigger further
 * reloads or messages. Scrolling to the footer asks for the next page.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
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
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.JsonParser;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ViewIds;

/**
 * Acts as the adapter's action listener, so row taps come back through onCourseClick and
 * onJoinClick.
 */
public class CourseListActivity extends BaseActivity implements CourseListAdapter.OnCourseActionListener {

    /**
     * Created in initViews over the courses list itself; the handler's message 4 is the only
     * branch that checks it for null.
     */
    public CourseListAdapter adapter;
    /**
     * Shared between the UI thread and executor tasks; loadCourses, loadCachedCourses,
     * markJoinedCourses and the network receiver lock on it while they change or walk it.
     */
    public final ArrayList<CourseItem> courses = new ArrayList<>();

    /**
     * Number of courses taken in so far; it is the paging offset sent to the server and part of
     * the cache key, so each loader must raise it by exactly the number of items it appends.
     */
    public int offset = 0;
    /**
     * Read from the str_category_id extra; stays -1 when the extra is absent.
     */
    public long categoryId = -1L;

    /**
     * Handed to the adapter as its footer flag on each data load; onCreate and onDestroy reset it
     * to false, and being static it is shared by every instance.
     */
    public static boolean needsRefresh;
    // Set once a fetch from the server has been attempted.
    public boolean loading = false;
    /**
     * Highest last-visible position that has already triggered a page load; the scroll listener
     * loads only when the new position is at least this, and the network receiver resets it to 0
     * along with offset.
     */
    public int lastVisiblePosition = 0;

    public TextView titleText;
    public AccountHelper stateView;
    /**
     * Created in onCreate on the main thread, so the messages it receives are handled there.
     */
    public CourseHandler handler;

    /**
     * Turns message codes from background tasks and observers into UI changes; because the
     * activity is held weakly, a message that arrives after the activity is collected is dropped.
     */
    public static class CourseHandler extends Handler {
        public final WeakReference<CourseListActivity> activityRef;

        public CourseHandler(CourseListActivity activity) {
            activityRef = new WeakReference<CourseListActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            CourseListActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Loaded new course data.
                    activity.adapter.setCourses(activity.courses);
                    // The footer also gates paging: the scroll listener loads another page only
                    // while the adapter reports the footer shown.
                    activity.adapter.setHasFooter(needsRefresh);
                    activity.adapter.notifyDataSetChanged();
                    // Hides the overlay that loadCourses shows for the first page.
                    activity.stateView.dismissAll();
                    break;

                case 2:
                    // The joined state of courses is changed.
                    activity.adapter.notifyDataSetChanged();
                    break;

                case 3:
                    // A training process just completed.
                    activity.finish();
                    break;

                case 4:
                    // The user bought a course.
                    if (activity.adapter != null) {
                        activity.adapter.setPurchasedIds(activity.app.preferences.getOwnedCourses());
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;

                case 5:
                    // Obtained course category name.
                    activity.titleText.setText((String) msg.obj);
                    break;

                case 6:
                    // Premium status of the user changed.
                    boolean isHeaderShown = UserProfile.isLoggedIn(activity) && !activity.app.hasPremium();
                    activity.adapter.setHasHeader(isHeaderShown);
                    activity.adapter.setPremiumHeader(isHeaderShown);
                    activity.adapter.notifyDataSetChanged();
                    break;

                case 7:
                    // Error happened when fetching course list!
                    String errMsg = (String) msg.obj;
                    activity.stateView.dismissAll();
                    if (!TextUtils.isEmpty(errMsg)) {
                        Logger.error("CourseListActivity", "Error happened: " + errMsg);
                        activity.stateView.showMessage(errMsg);
                    }
                    // After a failed fetch, falls back to the cached page for the current offset;
                    // if that cache entry is empty, nothing further is posted.
                    showCachedCourses(activity);
                    break;
            }
        }
    }

    /**
     * Fires on joined_course changes, which joinCourse and undoJoinCourse raise; it re-marks the
     * joined flags on the executor, which ends in message 2.
     */
    public final ContentObserver joinedCourseObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onJoinedCoursesChanged(CourseListActivity.this);
        }
    };

    /**
     * Posts message 3, which closes this screen.
     */
    public final ContentObserver trainingObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(3);
        }
    };

    public final ContentObserver purchasedObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(4);
        }
    };

    /**
     * Registered for three keys in onCreate; each change posts message 6 so the premium header is
     * re-evaluated.
     */
    public final ContentObserver premiumObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(6);
        }
    };

    /**
     * On a connectivity change with the network up, restarts paging only once a server fetch has
     * been attempted (loading is true); offset, the scroll marker and the list are all cleared so
     * the first page is fetched again.
     */
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(context) && loading) {
                offset = 0;
                lastVisiblePosition = 0;
                synchronized (courses) {
                    courses.clear();
                }
                refreshCourses(CourseListActivity.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_course_list);

        // Reset because the field is static and may still hold a value from an earlier instance.
        needsRefresh = false;

        handler = new CourseHandler(this);
        categoryId = getIntent().getLongExtra("str_category_id", -1L);
        stateView = new AccountHelper(this);
        initViews();

        // The recommend extra picks the cached recommended list instead of the paged category
        // fetch; in that mode offset stays at 0.
        if (getIntent().getBooleanExtra("str_is_recommend", false)) {
            loadRecommendedCourses();
        } else {
            loadCourses();
        }

        // Registered after initViews has created the adapter, which the messages these observers
        // trigger use without a null check.
        DatabaseManager.registerObserver("joined_course", joinedCourseObserver);
        DatabaseManager.registerObserver("dummy_training_over", trainingObserver);
        DatabaseManager.registerObserver("dummy_purchased_courses", purchasedObserver);
        DatabaseManager.registerObserver("dummy_premium", premiumObserver);
        DatabaseManager.registerObserver("dummy_get_user_data", premiumObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", premiumObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The overload that takes Context.RECEIVER_EXPORTED exists from API 33; earlier releases
        // use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DatabaseManager.unregisterObserver(joinedCourseObserver);
        DatabaseManager.unregisterObserver(trainingObserver);
        DatabaseManager.unregisterObserver(purchasedObserver);
        DatabaseManager.unregisterObserver(premiumObserver);
        unregisterReceiver(networkReceiver);
        needsRefresh = false;
    }

    /**
     * Runs on the executor via refreshJoinedStates; sets each course's joined flag from the stored
     * ids while holding the list lock, then posts message 2 to redraw.
     */
    private void markJoinedCourses() {
        ArrayList joined = app.dataStore.getJoinedCourseIds();
        synchronized (courses) {
            for (CourseItem item : courses) {
                item.joined = joined.contains(item.id);
            }
        }
        handler.sendEmptyMessage(2);
    }

    /**
     * Runs on the executor via undoJoinCourseInBackground; on success, the joined_course
     * notification makes joinedCourseObserver refresh the flags.
     */
    private void undoJoinCourse(long courseId) {
        boolean success = app.dataStore.markCourseDeleted(courseId);
        if (success) {
            DatabaseManager.notifyChange2("joined_course");
            app.sessionTracker.trackEvent("CourseListActivity", "courseId" + courseId + " courseUndojoin");
        } else {
            Logger.error("CourseListActivity", "#UndoJoinedCourse failed!");
        }
    }

    /**
     * Sends the tapped course's id and name as the course_id and course_name extras; the event is
     * logged after startActivity.
     */
    @Override
    public void onCourseClick(int position) {
        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("course_id", courses.get(position).id);
        intent.putExtra("course_name", courses.get(position).name);
        startActivity(intent);
        app.sessionTracker.trackEvent("CourseListActivity", "coursepostion" + String.valueOf(position) + " courseId" + courses.get(position).id  +  " button pressed");
    }

    /**
     * Offline, this shows a toast and reads the cache at the current offset instead; online, the
     * overlay appears only for the first page. The server call runs inside the courses lock, so
     * other lockers wait for the whole request. Example: offset 20 with 10 results gives offset 30
     * and message 1; any code other than 1 posts message 7 carrying the server message.
     */
    public final void loadCourses() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            stateView.showToastResource(StringResourceIds.network_error);
            loadCachedCourses();
            return;
        }
        if (offset == 0) {
            stateView.showOverlay((RelativeLayout) findViewById(ViewIds.course_list_layout));
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (courses) {
                    ApiResult apiResult = app.serverApi.getCategoryCourses(categoryId, offset);
                    // Set whether or not the call succeeded, which arms the network receiver.
                    loading = true;
                    if (apiResult.code == 1) {
                        ArrayList<CourseItem> result = (ArrayList<CourseItem>) apiResult.data;
                        courses.addAll(result);
                        offset += result.size();

                        // Joined flags are recomputed for the whole list, not just the new page.
                        ArrayList joined = app.dataStore.getJoinedCourseIds();
                        for (CourseItem item : courses) {
                            item.joined = joined.contains(item.id);
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 7;
                        msg.obj = apiResult.message;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Reads the cached page stored under all_category_<categoryId>_<offset>, for example
     * all_category_12_0 for the first page of category 12. An empty entry posts nothing, and
     * unlike the other loaders this one does not recompute joined flags.
     */
    public final void loadCachedCourses() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr = app.dataStore.getHash("all_category_" + categoryId + "_" + offset);
                if (!TextUtils.isEmpty(jsonStr)) {
                    ArrayList<CourseItem> result = ResponseParser.parseSubscribableCourses(JsonParser.parse(jsonStr), app);

                    synchronized (courses) {
                        courses.addAll(result);
                        offset += result.size();
                    }
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Fills the list from the cached recommended_courses entry and marks joined flags; offset is
     * left unchanged, and nothing is posted when the entry is empty.
     */
    public final void loadRecommendedCourses() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr = app.dataStore.getHash("recommended_courses");
                if (!TextUtils.isEmpty(jsonStr)) {
                    ArrayList<CourseItem> result = ResponseParser.parseCourseList(jsonStr);
                    courses.addAll(result);

                    ArrayList joined = app.dataStore.getJoinedCourseIds();
                    for (CourseItem item : courses) {
                        item.joined = joined.contains(item.id);
                    }
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(ViewIds.title_text);

        // Without a name extra, the title is looked up by categoryId in the cached all_category
        // JSON on the executor and delivered as message 5.
        String catName = getIntent().getStringExtra("str_category_name");
        if (TextUtils.isEmpty(catName)) {
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    String jsonStr = app.dataStore.getHash("all_category");
                    String result = ResponseParser.findCategoryName(jsonStr, categoryId);

                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        } else {
            titleText.setText(catName);
        }

        RecyclerView listView = (RecyclerView) findViewById(ViewIds.lv_course_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Requests the next page when the footer is shown and the last item is visible. Example:
        // with an item count of 21, a last visible position of 20 and a lastVisiblePosition of 10,
        // it records 20 and loads; a later event at 20 passes again because 20 >= 20.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (adapter != null && adapter.isFooterShown()
                        && visible == adapter.getItemCount() - 1
                        && visible >= lastVisiblePosition) {
                    lastVisiblePosition = visible;
                    refreshCourses(CourseListActivity.this);
                }
            }
        });

        adapter = new CourseListAdapter(
                courses, app.preferences.getOwnedCourses(), this, this, false);
        // The same header rule that message 6 applies when the premium state changes.
        boolean isHeaderShown = UserProfile.isLoggedIn(this) && !app.hasPremium();
        adapter.setHasHeader(isHeaderShown);
        adapter.setPremiumHeader(isHeaderShown);
        listView.setAdapter(adapter);
    }

    /**
     * Stores the join with the current time on the executor; success raises joined_course, so
     * joinedCourseObserver refreshes the flags and the list redraws.
     */
    public final void joinCourse(long courseId) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = app.dataStore.storeJoinedCourse(courseId, System.currentTimeMillis());
                if (success) {
                    DatabaseManager.notifyChange2("joined_course");
                    app.sessionTracker.trackEvent("CourseListActivity", "courseId" + courseId + " coursejoined");
                } else {
                    Logger.error("CourseListActivity", "#storeJoinedCourse failed!");
                }
            }
        });
    }

    @Override
    public void onJoinClick(int position) {
        // Toggles the state: a joined course is undone, and any other course is joined.
        if (courses.get(position).joined) {
            undoJoinCourseInBackground(courses.get(position).id);
        } else {
            joinCourse(courses.get(position).id);
        }
    }

    public final void refreshJoinedStates() {
        BaseApplication.executor.execute(this::markJoinedCourses);
    }

    public final void undoJoinCourseInBackground(long courseId) {
        BaseApplication.executor.execute(() -> undoJoinCourse(courseId));
    }

    /**
     * Static accessors and forwarders let the handler, the observers and the receiver reach
     * instance state and the loaders.
     */
    public static CourseListAdapter getAdapter(CourseListActivity activity) {
        return activity.adapter;
    }

    public static long getCategoryId(CourseListActivity activity) {
        return activity.categoryId;
    }

    public static ArrayList getCourses(CourseListActivity activity) {
        return activity.courses;
    }

    public static CourseHandler getHandler(CourseListActivity activity) {
        return activity.handler;
    }

    public static boolean isLoading(CourseListActivity activity) {
        return activity.loading;
    }

    public static int getLastVisiblePosition(CourseListActivity activity) {
        return activity.lastVisiblePosition;
    }

    public static int getOffset(CourseListActivity activity) {
        return activity.offset;
    }

    public static TextView getTitleText(CourseListActivity activity) {
        return activity.titleText;
    }

    public static AccountHelper getStateView(CourseListActivity activity) {
        return activity.stateView;
    }

    public static void setLoading(CourseListActivity activity, boolean loading) {
        activity.loading = loading;
    }

    public static void setLastVisiblePosition(CourseListActivity activity, int position) {
        activity.lastVisiblePosition = position;
    }

    public static void setOffset(CourseListActivity activity, int value) {
        activity.offset = value;
    }

    public static void refreshCourses(CourseListActivity activity) {
        activity.loadCourses();
    }

    public static void showCachedCourses(CourseListActivity activity) {
        activity.loadCachedCourses();
    }

    public static void onJoinedCoursesChanged(CourseListActivity activity) {
        activity.refreshJoinedStates();
    }
}
