/*
 * Shows the stored reminders as a list, pairing each with its course data. loadReminders runs on
 * the shared executor. It reads and sorts all reminders and resolves each one's course, from the
 * cached category list if there is one, else from the stored course detail. Map writes are queued
 * to the UI thread, and message 1 then makes ReminderHandler push the maps and list into the
 * adapter. Reminders with no stored course are marked false in existenceMap and their status is
 * requested; a later course_detail change reloads them, and a message 0 carrying a course fills
 * courseMap. Both observers are registered in onCreate and unregistered in onDestroy.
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

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.NetworkUtils;
import unnamed.CategoryItem;
import unnamed.DatabaseManager;
import unnamed.Course;
import unnamed.CourseItem;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.Reminder;
import unnamed.ReminderCourseAdapter;
import unnamed.ReminderManager;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class ReminderListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced on the executor thread by loadReminders and restored from saved state in onCreate;
     * the handler reads it on the main thread when message 1 arrives.
     */
    public ArrayList reminderList;
    /**
     * Keyed by a reminder's full courseIds string, or by a single id string from message 0. Values
     * are Course or CourseItem objects, depending on where the course was found.
     */
    public HashMap courseMap;
    // course keys whose course is not cached locally yet
    public HashMap existenceMap;
    public AccountHelper layoutHelper;
    public ReminderManager reminderManager;
    public ReminderHandler handler;
    public ReminderCourseAdapter reminderAdapter;
    public FloatingActionMenu floatingMenu;
    public ContentObserver reminderObserver;
    public ContentObserver courseObserver;
    /**
     * Wall-clock millis of the last finished load; saved across recreation and checked in onStart.
     */
    public long lastUpdated = 0L;

    public ReminderListActivity() {
        // With a null Handler, ContentObserver calls onChange on the notifying thread, so the body
        // moves to the UI thread, where existenceMap is also written.
        courseObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String key : (Set<String>) existenceMap.keySet()) {
                            // Only false entries are reloaded, and only the first id of the key is
                            // used: key "12,40" reloads course 12.
                            if (!(Boolean) existenceMap.get(key)) {
                                long courseId = Long.parseLong(key.split(",")[0]);
                                reminderManager.loadCourse(handler, courseId);
                            }
                        }
                    }
                });
            }
        };
        reminderObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadReminders();
            }
        };
    }

    /**
     * The work is posted to BaseApplication.executor, so callers on any thread, including the
     * observer callback, return at once.
     */
    public void loadReminders() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                reminderList = app.dataStore.getAllReminders();

                // With no reminders the maps are left as they are, but message 1 is still sent so
                // the adapter gets the empty list and the overlay is dismissed.
                if (reminderList.size() > 0) {
                    ArrayList<CategoryItem> categories = new ArrayList<>();
                    String categoryString = app.dataStore.getHash("all_category");
                    if (!TextUtils.isEmpty(categoryString)) {
                        categories = ResponseParser.parseCategoryList(categoryString, app);
                    }
                    // Sorting uses Reminder's natural ordering, which sets the display order
                    // passed to the adapter.
                    Collections.sort(reminderList);
                    for (Reminder reminder : (ArrayList<Reminder>) reminderList) {
                        // Only the first comma-separated id is looked up, but the whole courseIds
                        // string stays the map key.
                        long courseId = Long.parseLong(reminder.courseIds.split(",")[0]);

                        // With no cached categories each course comes from the stored detail. If
                        // it is missing, the reminder is marked false in existenceMap and a status
                        // request is sent for that course.
                        if (categories.size() == 0) {
                            Course course = app.dataStore.getCourseDetail(courseId);
                            if (course != null) {
                                putOnMain(courseMap, reminder.courseIds, course);
                            } else {
                                putOnMain(existenceMap, reminder.courseIds, false);
                                reminderManager.requestCourseStatus(handler, courseId);
                            }
                        } else {
                            for (CategoryItem item : categories) {
                                for (CourseItem course : item.courses) {
                                    // The break leaves only the inner loop, so other categories
                                    // are still searched. A repeat match puts to the same key
                                    // again, and the last match wins. A course found in no
                                    // category gets no entry and no request.
                                    if (course.id == courseId) {
                                        putOnMain(courseMap, reminder.courseIds, course);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Set before message 1 is sent, so a save triggered after the refresh stores this
                // time.
                lastUpdated = System.currentTimeMillis();
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * runOnUiThread from a worker thread posts to the main looper, which also serves handler. All
     * puts queued during a load therefore run before the message 1 sent at its end.
     */
    private void putOnMain(final HashMap map, final String key, final Object value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.put(key, value);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The menu button only has this listener while open, so a tap on it closes the menu
        // without animation.
        if (id == ViewIds.menu_float_button) {
            floatingMenu.close(false);
        } else if (id == ViewIds.reminder) {
            startActivity(new Intent(this, ReminderSelectCategoryActivity.class));
            floatingMenu.close(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reminder_list);
        handler = new ReminderHandler(this);
        layoutHelper = new AccountHelper(this);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(StringResourceIds.reminder_reminder);
        reminderManager = ReminderManager.getInstance(this);
        // Observers are keyed by table name; the course_detail one retries pending courses, and
        // the reminder one reruns the whole load.
        DatabaseManager.registerObserver("course_detail", courseObserver);
        DatabaseManager.registerObserver("reminder", reminderObserver);
        RecyclerView reminderListView = (RecyclerView) findViewById(ViewIds.listview_reminder_list);
        floatingMenu = (FloatingActionMenu) findViewById(ViewIds.menu_float_button);
        reminderList = new ArrayList<>();
        courseMap = new HashMap<>();
        existenceMap = new HashMap<>();
        reminderAdapter = new ReminderCourseAdapter(courseMap, this, false);
        reminderListView.setLayoutManager(new LinearLayoutManager(this));
        reminderListView.setAdapter(reminderAdapter);
        ((FloatingActionButton) floatingMenu.findViewById(ViewIds.reminder)).setOnClickListener(this);
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // while the menu is open, a click on it closes it
                floatingMenu.setOnClickListener(opened ? ReminderListActivity.this : null);
                floatingMenu.setClickable(opened);
            }
        });
        // A fresh start shows the loading overlay first. A restored one shows the saved list at
        // once with an empty courseMap until the reload fills it.
        if (savedInstanceState == null) {
            RelativeLayout listLayout = (RelativeLayout) findViewById(ViewIds.list_layout);
            layoutHelper.showOverlay(listLayout);
            loadReminders();
        } else {
            reminderList = savedInstanceState.getParcelableArrayList("reminder_list");
            lastUpdated = savedInstanceState.getLong("timestamp");
            reminderAdapter.setReminders(reminderList);
            reminderAdapter.notifyDataSetChanged();
            loadReminders();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DatabaseManager.unregisterObserver(courseObserver);
        DatabaseManager.unregisterObserver(reminderObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("reminder_list", reminderList);
        outState.putLong("timestamp", lastUpdated);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when the last load is not from today, as judged by NetworkUtils.isToday.
        if (!NetworkUtils.isToday(lastUpdated)) {
            loadReminders();
        }
    }

    /**
     * Created in onCreate with no looper argument, so messages run on the main thread. The
     * activity is held weakly, so queued messages don't keep it alive and are ignored once it is
     * collected.
     */
    public static class ReminderHandler extends Handler {
        public WeakReference activityRef;

        public ReminderHandler(ReminderListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            // The super call runs first; the switch below then acts on the same message.
            super.dispatchMessage(message);
            ReminderListActivity activity = (ReminderListActivity) activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    // A single course arrives under "course". It is stored under its id as a
                    // string and under every existenceMap key whose first id matches, and those
                    // keys are removed from existenceMap.
                    case 0:
                        Course course = (Course) message.getData().getParcelable("course");
                        activity.existenceMap.remove(String.valueOf(course.id));
                        activity.courseMap.put(String.valueOf(course.id), course);
                        // The keys are copied because entries are removed in the loop. Course 12
                        // moves "12,40" and "12,7" from existenceMap into courseMap.
                        for (String key : new ArrayList<String>((Set<String>) activity.existenceMap.keySet())) {
                            if (key.split(",")[0].equals(String.valueOf(course.id))) {
                                activity.existenceMap.remove(key);
                                activity.courseMap.put(key, course);
                            }
                        }
                        activity.reminderAdapter.setCourses(activity.courseMap);
                        activity.reminderAdapter.notifyDataSetChanged();
                        activity.layoutHelper.dismissAll();
                        break;
                    // Sent by loadReminders after all of its map writes have been queued.
                    case 1:
                        activity.reminderAdapter.setCourses(activity.courseMap);
                        activity.reminderAdapter.setReminders(activity.reminderList);
                        activity.reminderAdapter.notifyDataSetChanged();
                        activity.layoutHelper.dismissAll();
                        break;
                }
            }
        }
    }
}
