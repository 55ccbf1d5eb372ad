/*
 * Shows a reminder calendar that combines workout reminders, daily exercise and weight stats, and
 * menstruation ranges. onCreate builds the views, starts loadData on BaseApplication.executor and
 * registers five database observers. Background runnables fill the shared fields (reminders,
 * courses, pendingFlags, exerciseDays), push date lists into CalendarView's static setters and
 * post a message code to CalendarHandler, which hands the fields to ReminderAdapter on the
 * handler's thread. Calendar days are encoded as integers year * 10000 + month * 100 + day.
 * Courses not found locally are marked pending, requested through ReminderManager and moved into
 * courses when a MSG_GET_COURSE reply arrives.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.HighlightBuilder;
import unnamed.CategoryItem;
import unnamed.Reminder;
import unnamed.TutorialListener;
import unnamed.TutorialBuilder;
import unnamed.Logger;
import unnamed.ReminderManager;
import unnamed.CalendarView;
import unnamed.ReminderAdapter;
import unnamed.LayoutRes;
import unnamed.MenstruationRecord;
import unnamed.MenuRes;
import unnamed.CourseItem;
import unnamed.DailyStats;
import unnamed.ExerciseRecord;
import unnamed.DatabaseManager;
import unnamed.MedalParser;
import unnamed.ResponseParser;
import unnamed.AccountHelper;
import unnamed.NetworkUtils;
import unnamed.TourManager;
import unnamed.ViewIds;
import unnamed.StringResourceIds;

/**
 * Acts as the click listener for the floating menu and its three buttons, and as the weight dialog
 * callback, so a weight typed through presenter comes back through onWeightValueSet.
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener, AccountHelper.WeightCallback{
    private static final String TAG = "CalendarActivity";

    /**
     * Bundle key under which onSaveInstanceState stores timestamp and initViews reads it back.
     */
    private static final String KEY_TIMESTAMP = "timestamp";

    /**
     * Message codes sent from the background runnables and switched on in
     * CalendarHandler.dispatchMessage; each picks which adapter setters run before the list is
     * redrawn.
     */
    private static final int MSG_GET_COURSE = 0;
    private static final int MSG_LOADED = 1;
    private static final int MSG_COURSE_UPDATE = 2;
    private static final int MSG_EXERCISE_RECORD_UPDATE = 4;
    private static final int MSG_MENSTRUATION_UPDATE = 5;

    /**
     * Maps a reminder's courseIds string to false while its course is still being fetched. Every
     * access synchronizes on the map itself because the executor, the observers and the handler
     * all touch it; the handler removes an entry once the course arrives.
     */
    public HashMap<String, Boolean> pendingFlags;
    /**
     * Course details keyed by the reminder's full courseIds string, not by the numeric id, so
     * reminders with different id lists get separate entries.
     */
    public HashMap<String, CourseItem> courses;
    public ArrayList<Reminder> reminders;
    /**
     * Per-day stats keyed by the encoded date; replaced wholesale by getDailyStats and patched in
     * place by onWeightValueSet.
     */
    public SparseArray<DailyStats> exerciseDays;
    public CalendarHandler handler;
    public ReminderAdapter adapter;
    public FloatingActionMenu floatingMenu;
    public AccountHelper presenter;

    public ReminderManager reminderManager;
    /**
     * Time of the last reminder reload through reminderObserver, kept across recreation and
     * checked in onStart.
     */
    public long timestamp = 0;

    /**
     * When course details change, asks ReminderManager again for every course still flagged false;
     * replies come back to handler as MSG_GET_COURSE.
     */
    public ContentObserver courseObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Check for pending courses
            synchronized (pendingFlags) {
            for(String key : pendingFlags.keySet()) {
                if(!pendingFlags.get(key)) {
                    // Only the first id of a comma-separated key is requested, so a key of 12,34
                    // loads course 12; a non-numeric first part makes parseLong throw.
                    long courseID = Long.parseLong(key.split(",", 0)[0]);
                    reminderManager.loadCourse(handler, courseID);
                }
            }
            }
        }
    };

    /**
     * Repeats the reminder part of loadData on the executor, then records the reload time and
     * sends MSG_COURSE_UPDATE so the adapter takes the new reminders and courses.
     */
    public ContentObserver reminderObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    reminders = app.dataStore.getAllReminders();
                    if (reminders.size() > 0) {
                        // Categories list
                        final String hash = app.dataStore.getHash("all_category");
                        ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
                        if (!TextUtils.isEmpty(hash)) {
                            categories = ResponseParser.parseCategoryList(hash, app);
                        }

                        Collections.sort(reminders);

                        for (Reminder r : reminders) {
                            String idStr = r.courseIds.split(",")[0];
                            long exerciseID = Long.parseLong(idStr);
                            // Without a category list, the course comes from the database; if it
                            // is not there, the reminder is flagged pending and its status is
                            // requested, to be finished by courseObserver and the handler.
                            if (categories.size() == 0) {
                                // Fetch from database
                                final CourseItem item = app.dataStore.findCourseInCategories(exerciseID);
                                if (item != null) {
                                    courses.put(r.courseIds, item);
                                } else {
                                    synchronized (pendingFlags) {
                                        pendingFlags.put(r.courseIds, false);
                                    }
                                    reminderManager.requestCourseStatus(handler, exerciseID);
                                }
                            } else {
                                // Fetch from category list
                                for (CategoryItem c : categories) {
                                    final ArrayList<CourseItem> itemList = c.courses;
                                    for (CourseItem cc : itemList) {
                                        if (cc.id == exerciseID) {
                                            courses.put(r.courseIds, cc);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when there are no reminders, so CalendarView receives an empty
                    // list and drops dates of deleted reminders.
                    collectReminderDates();
                    timestamp = System.currentTimeMillis();

                    handler.sendEmptyMessage(MSG_COURSE_UPDATE);
                }
            });
        }
    };

    /**
     * On any exercise record change, reloads the daily stats and calendar marks, redraws, then
     * starts a course-name fill pass through syncExerciseRecords.
     */
    public ContentObserver exerciseObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    exerciseDays = app.dataStore.getDailyStats();
                    pushExerciseDates();
                    handler.sendEmptyMessage(MSG_EXERCISE_RECORD_UPDATE);

                    syncExerciseRecords();
                }
            });
        }
    };

    /**
     * Same reload as exerciseObserver for health changes, but without the course-name pass.
     */
    public ContentObserver healthObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    exerciseDays = app.dataStore.getDailyStats();
                    pushExerciseDates();
                    handler.sendEmptyMessage(MSG_EXERCISE_RECORD_UPDATE);
                }
            });
        }
    };

    /**
     * Recomputes the menstruation ranges for the current user; the result lives in CalendarView,
     * so the handler only has to redraw.
     */
    public ContentObserver menstruationObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<MenstruationRecord> records = app.dataStore.getMenstruations(app.userProfile.userId);
                    computeReminderDates(records);
                    handler.sendEmptyMessage(MSG_MENSTRUATION_UPDATE);
                }
            });
        }
    };

    /**
     * Left empty; weight entry from this screen arrives through onWeightValueSet instead.
     */
    @Override
    public void onWeightSet(float value, int index) {}

    /**
     * Called by the handler only after a weight save. When hasFlag reports the user's medal value
     * lacks flag 4, shows the rank-up dialog for it and unlocks the medal on the executor.
     */
    public final void initSetupFlag() {
        if (!NetworkUtils.hasFlag(app.userProfile.medal, 4L)) {
            presenter.showRankUpDialog(0, 4L);
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    MedalParser.unlockMedal(app, 4L);
                }
            });
        }
    }

    /**
     * Called when the activity has loaded and when exercise records change.
     * Not called after recording weight at CalendarActivity.
     */
    public final void syncExerciseRecords() {
        // Gathers the distinct course ids across all days, then calls fillCourseNames repeatedly,
        // passing its previous result back in, and redraws after each pass. The loop ends only
        // when hasFlag finds flag 1 in the returned value.
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> courseList = new ArrayList<>();
                for(int i=0; i!= exerciseDays.size(); ++i) {
                    DailyStats stats = exerciseDays.get(exerciseDays.keyAt(i));
                    for(int id : stats.courseIds) {
                        // The contains check keeps each id once: days with ids 3,5 and 5,7 give
                        // the list 3,5,7.
                        if(!courseList.contains(id)) {
                            courseList.add(id);
                        }
                    }
                }

                int completed = 0;
                do {
                    completed = app.dataStore.fillCourseNames(exerciseDays, courseList, completed);
                    handler.sendEmptyMessage(MSG_EXERCISE_RECORD_UPDATE);
                } while(!NetworkUtils.hasFlag(completed, 1));
            }
        });
    }

    public final void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The toolbar's navigation button simply closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == ViewIds.action_entry_menstruation) {
                    startActivity(new Intent(CalendarActivity.this, MenstruationListActivity.class));
                    app.sessionTracker.trackEvent("period", "view period list");
                }
                // Returning false lets other menu handlers still see the click.
                return false;
            }
        });
        TextView title = (TextView) findViewById(ViewIds.title_text);
        title.setText(getString(StringResourceIds.reminder_calendar));

        RecyclerView list = (RecyclerView) findViewById(ViewIds.calendar_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        list.setLayoutManager(llm);
        adapter = new ReminderAdapter(this);
        list.setAdapter(adapter);

        floatingMenu = (FloatingActionMenu) findViewById(ViewIds.menu_float_button);
        FloatingActionButton reminderButton = (FloatingActionButton) floatingMenu.findViewById(ViewIds.reminder);
        FloatingActionButton menstruationButton = (FloatingActionButton) floatingMenu.findViewById(ViewIds.menstruation);
        FloatingActionButton weightButton = (FloatingActionButton) floatingMenu.findViewById(ViewIds.weight);

        reminderButton.setOnClickListener(this);
        menstruationButton.setOnClickListener(this);
        weightButton.setOnClickListener(this);
        // While the menu is open it takes clicks itself, so a tap outside the buttons reaches
        // onClick as menu_float_button and closes it; when closed, the listener is removed and the
        // menu is made unclickable so touches pass through.
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                floatingMenu.setOnClickListener(opened ? CalendarActivity.this : null);
                floatingMenu.setClickable(opened);
            }
        });

        // Restores the last reload time so onStart can decide whether to reload reminders after
        // recreation.
        if (savedInstanceState != null) {
            timestamp = savedInstanceState.getLong(KEY_TIMESTAMP);
        }
    }

    /**
     * Loads reminders with their courses, daily stats and menstruation records on the executor,
     * pushes every date list into CalendarView, then posts MSG_LOADED, which fills the adapter and
     * dismisses the progress shown here.
     */
    public final void loadData() {
        presenter.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                reminders = app.dataStore.getAllReminders();
                if (reminders.size() > 0) {
                    // Categories list
                    final String hash = app.dataStore.getHash("all_category");
                    ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
                    if (!TextUtils.isEmpty(hash)) {
                        categories = ResponseParser.parseCategoryList(hash, app);
                    }

                    Collections.sort(reminders);

                    // Same course resolution as in reminderObserver: the database plus pending
                    // requests without a category list, otherwise a scan of every category in
                    // which the last match wins.
                    for (Reminder r : reminders) {
                        String idStr = r.courseIds.split(",")[0];
                        long exerciseID = Long.parseLong(idStr);
                        if (categories.size() == 0) {
                            // Fetch from database
                            final CourseItem item = app.dataStore.findCourseInCategories(exerciseID);
                            if (item != null) {
                                courses.put(r.courseIds, item);
                            } else {
                                synchronized (pendingFlags) {
                                    pendingFlags.put(r.courseIds, false);
                                }
                                reminderManager.requestCourseStatus(handler, exerciseID);
                            }
                        } else {
                            // Fetch from category list
                            for (CategoryItem c : categories) {
                                final ArrayList<CourseItem> itemList = c.courses;
                                for (CourseItem cc : itemList) {
                                    if (cc.id == exerciseID) {
                                        courses.put(r.courseIds, cc);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                collectReminderDates();

                // Stats are loaded after the reminder dates so that a single MSG_LOADED message
                // delivers reminders, courses and weights together.
                exerciseDays = app.dataStore.getDailyStats();
                pushExerciseDates();

                final ArrayList<MenstruationRecord> records = app.dataStore.getMenstruations(app.userProfile.userId);
                computeReminderDates(records);

                // MSG_LOADED is sent before the name pass so the list shows at once;
                // syncExerciseRecords then redraws it after each pass.
                handler.sendEmptyMessage(MSG_LOADED);

                // Check for exercise records
                syncExerciseRecords();
            }
        });
    }

    /**
     * SparseArray keys come out in ascending order, so CalendarView gets the exercise days sorted,
     * for example 3 days keyed 20, 10 and 30 come out as 10, 20, 30.
     */
    public final void pushExerciseDates() {
        ArrayList<Integer> dates = new ArrayList<Integer>();
        for(int i=0; i!= exerciseDays.size(); ++i) {
            dates.add(exerciseDays.keyAt(i));
        }
        CalendarView.setExerciseDate(dates);
    }

    /**
     * Builds the menstruation day list for CalendarView. Each record covers its own days count, or
     * the preference default when it is 0. Days of a record with its own count, and the first day
     * of a defaulted one, are stored as positive dates; the other defaulted days are stored
     * negated as estimates.
     */
    public final void computeReminderDates(ArrayList<MenstruationRecord> records) {
        ArrayList<Integer> perioidList = new ArrayList<>();
        int recordPeriod = app.preferences.getMenstruationDays();

        Calendar calendar = Calendar.getInstance();
        ArrayList<Integer> backupList = new ArrayList<>();

        for(MenstruationRecord record : records) {
            // Just set base to expected period value
            int period = (record.days == 0) ? recordPeriod : record.days;
            calendar.setTimeInMillis(record.startTimestamp);

            int step = 0;
            // A period of 0, from a defaulted record while the preference is also 0, adds no days.
            while(step != period) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int date = year * 10000 + month * 100 + day;
                // With days 0 and a preference of 5, the start day is kept positive and the next
                // four days go to backupList as negatives.
                if(record.days == 0 && step!= 0) {
                    date = -date;
                    if(!backupList.contains(date)) {
                        backupList.add(date);
                    }
                }

                // Only positive dates, the recorded days, go into the main list here, each once.
                if(date > 0) {
                    if(!perioidList.contains(date)) {
                        perioidList.add(date);
                    }
                }

                calendar.add(Calendar.DAY_OF_MONTH, 1);
                ++step;
            }
        }

        // Add backup list
        for(int date : backupList) {
            // An estimated day is appended, still negated, only if no record marks the same day as
            // recorded, so recorded days take priority over estimates.
            if(!perioidList.contains(-date)) {
                perioidList.add(date);
            }
        }

        // Passes the default period length and the next period that estimateNextPeriod derives
        // from the records and the cycle preference.
        CalendarView.setRecordRange(perioidList, recordPeriod, MenstruationRecord.estimateNextPeriod(records, app.preferences.getMenstruationCycle()));
    }

    /**
     * Marks every day on which any active reminder fires, walking each reminder from startDate to
     * endDate one day at a time.
     */
    public final void collectReminderDates() {
        ArrayList<Integer> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        for(Reminder r : reminders) {
            // startDate and endDate are in seconds; multiplying by the long 1000L gives
            // milliseconds in long arithmetic.
            long timeStamp = r.startDate * 1000L;
            long endStamp = r.endDate * 1000L;
            calendar.setTimeInMillis(timeStamp);
            // The walk keeps the start's time of day, so the end day counts only if that time is
            // not past endStamp: a start at 09:00 and an end at 00:00 of the last day leave the
            // last day out.
            while(calendar.getTimeInMillis() <= endStamp) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int date = year * 10000 + month * 100 + day;
                // A day already added by an earlier reminder is skipped before the weekday test,
                // keeping the list free of duplicates.
                if(!dates.contains(date)) {
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so bit 0 of weeks is
                    // Sunday. For example, Monday gives rank 1 and needs bit value 2.
                    int rank = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    int pass = 1 << rank;
                    if(!r.deleted && (r.weeks & pass) == pass) {
                        dates.add(date);
                    }
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        CalendarView.setReminderDate(dates);
    }

    /**
     * Shows one tutorial page that highlights the floating menu's icon, unless the user's
     * tutorialState is 1.
     */
    public final void showTutorial() {
        // Show tutorial if need
        if(app.userProfile.tutorialState != 1) {
            TourManager tm = TourManager.with(this);
            tm.setLabel("CalendarActivity").setListener(null).setAlwaysShow(false)
                    .addPage(TutorialBuilder.newInstance()
                            .addHighlight(floatingMenu.getMenuIconView(), HighlightBuilder.Shape.ROUND_RECTANGLE, 10, NetworkUtils.dpToPx(this, 24.0F))
                            .setLayoutRes(LayoutRes.item_tutorial_confirm)
                            .setOnLayoutInflatedListener(new TutorialListener() {
                                @Override
                                public void onLayoutInflated(View contentView) {
                                    TextView info = (TextView) contentView.findViewById(ViewIds.hint_info);
                                    info.setText(getString(StringResourceIds.tutorial_hint_12));
                                    // Places the hint text beside the highlighted menu icon with
                                    // the shown offset of 12.
                                    NetworkUtils.alignToAnchor(floatingMenu.getMenuIconView(), info, 12);
                                }
                            }))
                    .show();
        }
    }

    /**
     * Saves a weight for the day selected in CalendarView on the executor; on success it stores
     * the weight as the current one, updates that day in exerciseDays and posts an update that
     * also checks the medal.
     */
    @Override
    public void onWeightValueSet(final float weight) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg;
                int date = CalendarView.getSelectedDate();

                // Splits the encoded date back into parts: 10203 gives day 3, month (10200 / 100)
                // % 100 = 2 and year (10203 - 200 - 3) / 10000 = 1.
                int day = date % 100;
                int month = date - day;
                month = month / 100 % 100;
                int year = (date - (month * 100) - day) / 10000;

                // getInstance keeps the current time of day, so the saved value is the selected
                // day at the time of saving.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                ExerciseRecord record = new ExerciseRecord();
                record.reps = 1;
                record.sets = 2;
                record.weight = weight;
                // durationMillis receives the selected day's timestamp, not a duration.
                record.durationMillis = calendar.getTimeInMillis();
                record.intensity = 0;

                // Save weight record
                if(app.dataStore.saveWeightRecord(record)) {
                    // Save current weight
                    app.preferences.setWeight(record.weight);

                    final DailyStats stats = exerciseDays.get(date);
                    // A day with no exercise yet gets a new stats entry holding only the weight,
                    // so the list can still show it.
                    if(stats == null) {
                        // Create pseudo record for displaying weight
                        DailyStats newOne = new DailyStats();
                        newOne.weight = record.weight;
                        exerciseDays.put(date, newOne);
                    } else {
                        // Update weight
                        exerciseDays.get(date).weight = record.weight;
                    }

                    // Re-pushes the day keys so a day that just got its first entry is marked in
                    // the calendar.
                    pushExerciseDates();

                    msg = Message.obtain();
                    msg.what = MSG_EXERCISE_RECORD_UPDATE;
                    // arg1 of 1 tells the handler this update came from a weight save, which makes
                    // it run initSetupFlag.
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.menu_float_button) {
            floatingMenu.close(false);
        } else if (id == ViewIds.reminder) {
            startActivity(new Intent(CalendarActivity.this, ReminderSelectCategoryActivity.class));
            floatingMenu.close(false);
        } else if (id == ViewIds.menstruation) {
            // A menstruation days preference of 0 means the first-time setup has not run, so that
            // screen opens instead of the add screen.
            if (app.preferences.getMenstruationDays() == 0) {
                startActivity(new Intent(CalendarActivity.this, MenstruationFirstActivity.class));
                app.sessionTracker.trackEvent("period", "first period init start");
            } else {
                startActivity(new Intent(CalendarActivity.this, MenstruationAddActivity.class));
                app.sessionTracker.trackEvent("period", "log period start");
            }

            floatingMenu.close(false);
        } else if (id == ViewIds.weight) {
            presenter.showWeightInputDefault(this);
            floatingMenu.close(false);
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep a finished activity alive; once
     * the activity is collected, incoming messages are ignored.
     */
    public static class CalendarHandler extends Handler {
        public WeakReference activityRef;

        public CalendarHandler(CalendarActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The superclass runs first, so any callback or handleMessage work happens before the
            // switch below.
            super.dispatchMessage(msg);

            CalendarActivity activity = (CalendarActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_GET_COURSE:
                        final CourseItem item = msg.getData().getParcelable("course");
                        // A reply without a course is logged and dropped, and its reminders stay
                        // pending.
                        if (item == null) {
                            Logger.log(TAG, "Get null course");
                            return;
                        }

                        // Remove from pending status
                        synchronized (activity.pendingFlags) {
                            // The iterator allows removal during the walk; every pending key whose
                            // first id equals the course id is resolved, so several reminders
                            // sharing a course are filled by one reply.
                            Iterator<String> it = activity.pendingFlags.keySet().iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                if (Long.parseLong(key.split(",", 0)[0]) == item.id) {
                                    it.remove();
                                    activity.courses.put(key, item);
                                }
                            }
                        }

                        activity.adapter.setCourses(activity.courses);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case MSG_LOADED:
                        activity.adapter.setCourses(activity.courses);
                        activity.adapter.setReminders(activity.reminders);
                        activity.adapter.setWeights(activity.exerciseDays);

                        activity.adapter.notifyDataSetChanged();
                        activity.presenter.dismissAll();
                        break;
                    case MSG_COURSE_UPDATE:
                        activity.adapter.setCourses(activity.courses);
                        activity.adapter.setReminders(activity.reminders);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case MSG_EXERCISE_RECORD_UPDATE:
                        activity.adapter.setWeights(activity.exerciseDays);
                        activity.adapter.notifyDataSetChanged();
                        if(msg.arg1 == 1) {
                            activity.initSetupFlag();
                        }
                        break;
                    case MSG_MENSTRUATION_UPDATE:
                        // Menstruation ranges are kept by CalendarView, so only a redraw is
                        // needed.
                        activity.adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_calendar);

        reminderManager = ReminderManager.getInstance(this);
        presenter = new AccountHelper(this);
        // The handler is created here on the main thread, so all messages it receives are handled
        // there.
        handler = new CalendarHandler(this);

        courses = new HashMap<>();
        pendingFlags = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        // Today is encoded the same way as the other dates and selected before the views and the
        // data load start.
        int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        CalendarView.setSelectedDate(date);

        initViews(savedInstanceState);
        loadData();

        // Observers are registered after loadData has started, so a change arriving now can reload
        // the same data again.
        DatabaseManager.registerObserver("course_detail", courseObserver);
        DatabaseManager.registerObserver("reminder", reminderObserver);
        DatabaseManager.registerObserver("exercise_record", exerciseObserver);

        DatabaseManager.registerObserver("health", healthObserver);
        DatabaseManager.registerObserver("menstruation", menstruationObserver);

        showTutorial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.calendar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases CalendarView's static resources and detaches all five observers so no more
        // reloads start after the screen is gone.
        CalendarView.recycleResources();
        DatabaseManager.unregisterObserver(courseObserver);
        DatabaseManager.unregisterObserver(reminderObserver);
        DatabaseManager.unregisterObserver(exerciseObserver);

        DatabaseManager.unregisterObserver(healthObserver);
        DatabaseManager.unregisterObserver(menstruationObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the reload time so onStart can still compare it after the activity is recreated.
        outState.putLong(KEY_TIMESTAMP, timestamp);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When NetworkUtils.isToday reports the last load is on the same day, the
        // reminder observer is triggered. This reloads reminders and refreshes the timestamp.
        if(NetworkUtils.isToday(timestamp)) {
            DatabaseManager.notifyChange2("reminder");
        }
    }
}
