/*
 * Lists the user's joined courses from the local data store and lets each row be opened or toggled
 * between joined and not joined. Reads and writes run on `BaseApplication.executor`. Join and
 * unjoin writes announce "joined_course", and the registered observer then reloads the list
 * without an overlay. Load results come back through `CourseListHandler` on the main thread, which
 * replaces `joinedCourses` and refreshes the adapter.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.CourseItem;
import unnamed.CourseListAdapter;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class MyListActivity extends BaseActivity implements CourseListAdapter.OnCourseActionListener {
    /**
     * Starts as an empty list so the adapter can be built before any data arrives. Each successful
     * load replaces the reference.
     */
    private ArrayList<CourseItem> joinedCourses = new ArrayList<>();
    private AccountHelper stateHelper;
    private CourseListAdapter courseAdapter;
    private MyListActivity.CourseListHandler handler;
    private RelativeLayout layout;

    /**
     * Fires after the join or unjoin writes below. It reloads without the overlay, so the toggle
     * updates the row without blocking the screen.
     */
    private final ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadCourses(false);
        }
    };

    @Override
    public void onCourseClick(int position) {
        Intent intent = new Intent(this, CourseDetailActivity.class);
        // The position indexes `joinedCourses`, which is the same list most recently given to the
        // adapter.
        intent.putExtra("course_id", joinedCourses.get(position).id);
        intent.putExtra("course_name", joinedCourses.get(position).name);
        startActivity(intent);

        String message = "coursepostion" + position + " courseId" + joinedCourses.get(position).id + " button pressed";
        app.sessionTracker.trackEvent("MyListActivity", message);
    }

    private void loadCourses(boolean showOverlay) {
        if (showOverlay) {
            stateHelper.showOverlay(layout);
        }

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The list is read on the worker thread. It replaces joinedCourses on the main
                // thread when the handler message arrives.
                ArrayList<CourseItem> courses = app.dataStore.getCourses();
                // A null list sends `what` 1, which equals `ERROR_INIT_LIST`. Otherwise the list
                // goes out as `EVENT_SUCCESS` in `obj`.
                handler.obtainMessage(courses == null ? 1 : CourseListHandler.EVENT_SUCCESS, courses).sendToTarget();
            }
        });
    }

    void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(ViewIds.title_text);
        title.setText(getString(StringResourceIds.title_activity_my_list));

        layout = (RelativeLayout) findViewById(ViewIds.course_list_layout);
        RecyclerView courseList = (RecyclerView) findViewById(ViewIds.lv_course_list);

        courseList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the current list, the owned-course data from preferences, and this
        // activity as the click listener.
        courseAdapter =
                new CourseListAdapter(joinedCourses, app.preferences.getOwnedCourses(), this, this,
                        false);
        courseList.setAdapter(courseAdapter);

        // On first creation the list is loaded with an overlay. After recreation the saved list is
        // reused and no read is made.
        if (savedInstanceState == null) {
            loadCourses(true);
        } else {
            joinedCourses = savedInstanceState.getParcelableArrayList("joined_courses");
            courseAdapter.setCourses(joinedCourses);
            courseAdapter.notifyDataSetChanged();
        }
    }

    private void joinCourse(final long courseId) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The join is stored with the current time. Only a successful write notifies
                // observers and records the tracking event. A failed write is only logged.
                if (app.dataStore.storeJoinedCourse(courseId,
                        System.currentTimeMillis())) {
                    DatabaseManager.notifyChange2("joined_course");

                    String message = "courseId" + courseId + " coursejoined";
                    app.sessionTracker.trackEvent("MyListActivity", message);

                } else {
                    Logger.error("MyListActivity", "#storeJoinedCourse failed!");
                }
            }
        });
    }

    private void unjoinCourse(final long courseId) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Marks the course as deleted rather than removing it. Observers are notified only
                // when the data store reports success.
                if (app.dataStore.markCourseDeleted(courseId)) {
                    DatabaseManager.notifyChange2("joined_course");

                    String message = "courseId" + courseId + " courseUndojoin";
                    app.sessionTracker.trackEvent("MyListActivity", message);

                } else {
                    Logger.error("MyListActivity", "#UndoJoinedCourse failed!");
                }
            }
        });
    }

    @Override
    public void onJoinClick(int position) {
        // The row's current `joined` flag decides the direction. The list itself changes only when
        // the observer-triggered reload arrives.
        if (joinedCourses.get(position).joined) {
            unjoinCourse(joinedCourses.get(position).id);
        } else {
            joinCourse(joinedCourses.get(position).id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_course_list);
        // The handler and `stateHelper` are created before `initViews`, because `initViews` may
        // call `loadCourses`, which uses both. The observer is registered last, once they exist.
        handler = new MyListActivity.CourseListHandler(this);
        stateHelper = new AccountHelper(this);

        initViews(savedInstanceState);

        DatabaseManager.registerObserver("joined_course", contentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatabaseManager.unregisterObserver(contentObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("joined_courses", joinedCourses);
    }

    /**
     * Applies load results on the main thread. It holds the activity weakly and ignores messages
     * that arrive after the activity is gone.
     */
    private static class CourseListHandler extends Handler {
        static final int EVENT_SUCCESS = 0;
        static final int ERROR_INIT_LIST = 1;
        private final WeakReference activityRef;

        public CourseListHandler(MyListActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            MyListActivity activity = (MyListActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case EVENT_SUCCESS:
                        // The list built by the worker becomes the activity's list, so later
                        // clicks index the same items the adapter shows.
                        activity.joinedCourses = (ArrayList<CourseItem>) msg.obj;
                        activity.courseAdapter.setCourses(activity.joinedCourses);
                        activity.courseAdapter.notifyDataSetChanged();
                        activity.stateHelper.dismissAll();
                        break;
                    case ERROR_INIT_LIST:
                        activity.stateHelper.dismissAll();
                        Logger.error("MyListActivity", "init error!");
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
