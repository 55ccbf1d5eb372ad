/*
 * Creates a new reminder. It takes a reminder and a course from the intent, or blank ones, and
 * shows them in a list through ReminderCourseAdapter. On confirm it checks the active reminder
 * count before saving. Saving runs on the app's executor: it inserts the reminder under a fresh
 * upper-case UUID, then signals the "reminder" change and reschedules alarms from the full
 * reminder list.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.UUID;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.CourseItem;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.Reminder;
import unnamed.ReminderCourseAdapter;
import unnamed.ReminderManager;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class ReminderAddActivity extends BaseActivity implements OnClickListener {
    public Reminder reminder;
    public AccountHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reminder_add);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = findViewById(ViewIds.title_text);
        tv.setText(StringResourceIds.reminder_create_schedule);

        dialogHelper = new AccountHelper(this);
        findViewById(ViewIds.reminder_add_confirm).setOnClickListener(this);

        // Missing extras fall back to blank objects, so the adapter never gets a null reminder or
        // course.
        reminder = getIntent().getParcelableExtra("reminder");
        if (reminder == null) {
            reminder = new Reminder();
        }
        CourseItem newCourse = getIntent().getParcelableExtra("course");
        if (newCourse == null) {
            newCourse = new CourseItem();
        }

        RecyclerView list = findViewById(ViewIds.lv_reminder_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        // The adapter gets the same reminder instance that saveReminder later inserts.
        ReminderCourseAdapter adapter = new ReminderCourseAdapter(reminder, newCourse, this, true);
        list.setAdapter(adapter);
    }

    public final void saveReminder() {
        //插入数据库
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The id is assigned at save time, on the worker thread.
                reminder.uuid = UUID.randomUUID().toString().toUpperCase();
                boolean isSuccess = app.dataStore.insertReminder(reminder);
                if (isSuccess) {
                    // Only after a successful insert, alarms are rebuilt from every stored
                    // reminder, not just the new one.
                    DatabaseManager.notifyChange2("reminder");
                    //设置通知
                    ReminderManager manager = ReminderManager.getInstance(getBaseContext());
                    ArrayList<Reminder> list = app.dataStore.getAllReminders();
                    manager.refreshAlarms(list);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.reminder_add_confirm) {
            // The count query runs on the UI thread. Above 100 active reminders nothing is
            // inserted, yet the dialog's OK still returns RESULT_OK and closes; at exactly 100 the
            // save goes ahead.
            int validReminderCount = app.dataStore.countActiveReminders();
            Logger.info("ReminderAddActivity", "Valid reminder count: " + validReminderCount);
            if (validReminderCount > 100) {
                dialogHelper.showOkMessage(getString(StringResourceIds.reminder_record_too_many),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
            } else {
                // The activity finishes right after queuing the save, so the insert may complete
                // after the screen has closed.
                setResult(Activity.RESULT_OK);
                saveReminder();
                app.sessionTracker.trackEvent("reminder", "creatnewevent start");
                finish();
            }
        }
    }
}
