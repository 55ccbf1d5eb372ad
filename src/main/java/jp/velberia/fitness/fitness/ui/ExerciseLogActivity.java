/*
 * Shows the stored exercise history in a vertical RecyclerView and opens a run's result screen
 * when a running entry is tapped. Data-store reads run on BaseApplication.executor and report back
 * through ExerciseLogHandler messages, which touch the adapter on the handler's thread. Message 0
 * pushes the record list into the adapter and starts the course-name lookup, 1 only redraws after
 * names change, and 2 launches RunningResultActivity with a RunRecord. The record list is shared
 * by the worker tasks, the handler and the adapter, and it is kept in the instance state so a
 * recreated screen skips the reload.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ActivityItem;
import unnamed.ExerciseLogAdapter;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.RunRecord;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class ExerciseLogActivity extends BaseActivity implements ExerciseLogAdapter.OnItemClickListener {
    public static class ExerciseLogHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a finished activity reachable; once the
         * activity is collected, dispatchMessage drops the message.
         */
        public WeakReference<ExerciseLogActivity> activityRef;

        public ExerciseLogHandler(ExerciseLogActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
            ExerciseLogActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case 0:
                        // Message 0 chains into the course-name refresh, so names are looked up
                        // only after the list is bound, and that refresh ends by posting message
                        // 1.
                        ExerciseLogActivity.getAdapter(activity).setItems(ExerciseLogActivity.getRecords(activity));
                        ExerciseLogActivity.getAdapter(activity).notifyDataSetChanged();
                        ExerciseLogActivity.refreshCourseNames(activity);
                        return;
                    case 1:
                        ExerciseLogActivity.getAdapter(activity).notifyDataSetChanged();
                        return;
                    case 2:
                        Intent intent = new Intent(activity, RunningResultActivity.class);
                        intent.putExtra("runrecord", (RunRecord)message.obj);
                        activity.startActivity(intent);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public ExerciseLogAdapter adapter;
    public ArrayList<ActivityItem> records = new ArrayList<ActivityItem>();
    public ExerciseLogHandler handler;

    @Override
    public void onItemClick(int position) {
        final ActivityItem item = records.get(position);
        // Only entries whose display name equals the localized running label open a result; taps
        // on any other entry do nothing.
        if (item.name.equals(getString(StringResourceIds.Running))) {
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The lookup key is the item timestamp integer-divided by 1000 with the
                    // remainder dropped, e.g. 12345678 becomes 12345.
                    RunRecord runrecord = app.dataStore.getRunningRecordByTime(item.timestamp / 1000L);
                    // The run's data file in app-private storage is named after its run id; if it
                    // is absent, only a log line is written and no screen opens.
                    File savedFile = getFileStreamPath("RunData_" + runrecord.runId);
                    if (savedFile == null || !savedFile.exists()) {
                        Logger.info("ExerciseLogActivity", "File not found: " + runrecord.runId);
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = runrecord;
                    handler.sendMessage(message);
                }
            });
        }

    }

    public final void initViews(Bundle savedInstanceState) {
        ((TextView)findViewById(ViewIds.title_text)).setText(StringResourceIds.exercise_log_title);
        ((Toolbar)findViewById(ViewIds.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView listView = (RecyclerView)findViewById(ViewIds.exercise_data_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the "str_is_all" intent flag, false when absent, and this activity as
        // its click listener.
        adapter = new ExerciseLogAdapter(this, getIntent().getBooleanExtra("str_is_all", false), this);
        listView.setAdapter(adapter);
        // A fresh start loads from the data store; a recreation reuses the list saved under "data"
        // and only re-posts message 0 to bind it, which needs the handler already built in
        // onCreate.
        if (savedInstanceState == null) {
            loadRecords();
            return;
        }
        this.records = savedInstanceState.getParcelableArrayList("data");
        handler.sendEmptyMessage(0);
    }

    public final void loadRecords() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Replaces the shared list on the worker thread; when the store returns null, no
                // refresh message is posted.
                records = app.dataStore.getAllRecordsForDisplay();
                if (records != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    public final void updateCourseNames() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Collects course ids of entries that still carry the default course name and have
                // a course id other than -1.
                ArrayList<Long> ids = new ArrayList<Long>();
                for (ActivityItem item: records) {
                    if (item.courseId != -1L && item.name.equals(getString(StringResourceIds.default_course_name))) {
                        ids.add(Long.valueOf(item.courseId));
                    }
                }
                if (ids.size() != 0) {
                    // Names come back keyed by the course id cast to int, so the same cast is used
                    // for lookup; entries with no returned name keep the default name.
                    SparseArray<String> names = app.dataStore.getCourseNames(ids);
                    for (ActivityItem item : records) {
                        if (item.courseId != -1L && item.name.equals(getString(StringResourceIds.default_course_name)) && names.get((int) item.courseId) != null) {
                            item.name = names.get((int) item.courseId);
                        }
                    }
                    // Posted only when at least one id was collected, so a list without
                    // default-named course entries never gets this second redraw.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_exercise_log);
        // The handler must exist before initViews, which posts message 0 straight away when
        // restoring.
        this.handler = new ExerciseLogHandler(this);
        initViews(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list, including any course names already resolved, is what initViews restores
        // under "data".
        outState.putParcelableArrayList("data", records);
    }

    /**
     * ExerciseLogHandler reaches the adapter and record list and starts the name refresh through
     * these static accessors.
     */
    public static ExerciseLogAdapter getAdapter(ExerciseLogActivity activity) {
        return activity.adapter;
    }

    public static ArrayList<ActivityItem> getRecords(ExerciseLogActivity activity) {
        return activity.records;
    }

    public static ExerciseLogHandler getHandler(ExerciseLogActivity activity) {
        return activity.handler;
    }

    public static void setRecords(ExerciseLogActivity activity, ArrayList<ActivityItem> records) {
        activity.records = records;
    }

    public static void refreshCourseNames(ExerciseLogActivity activity) {
        activity.updateCourseNames();
    }
}
