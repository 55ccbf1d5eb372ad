/*
 * Shows a date picker and an entry button, and the button passes the picked date to addRecord.
 * addRecord turns down a future day with a message. Otherwise it builds a record for the current
 * user and saves it on the shared background executor, notifying "menstruation" observers only
 * when the save succeeds. The screen logs the event and closes at once, without waiting for the
 * save to finish.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.AccountHelper;
import unnamed.DatabaseManager;
import unnamed.MenstruationRecord;
import unnamed.StringResourceIds;

/**
 * Adds a period start on the picked day (not in the future). Its length is left open, so the
 * calendar counts the preferred period days from it.
 */
public class MenstruationAddActivity extends BaseActivity {
    public DatePicker datePicker;
    public AccountHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new AccountHelper(this);
        setTitle(StringResourceIds.menstruation_add_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(StringResourceIds.menstruation_add_date);
        datePicker = new DatePicker(this);
        Button entry = new Button(this);
        entry.setText(StringResourceIds.menstruation_entry);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months run from 0 to 11, so one is added to match addRecord's 1-based
                // month.
                addRecord(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            }
        });
        root.addView(label);
        root.addView(datePicker);
        root.addView(entry);
        setContentView(root);
    }

    /** month is 1-based. */
    public final void addRecord(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so the record starts at midnight of the picked day.
        // This is why today passes the future check: picked at 15:00, today becomes today's 00:00,
        // which is earlier than now.
        calendar.clear();
        calendar.set(year, month - 1, day);
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            dialogHelper.showMessageResource(StringResourceIds.menstruation_future_error);
            return;
        }
        final MenstruationRecord record = new MenstruationRecord();
        record.userId = app.userProfile.userId;
        record.startTimestamp = calendar.getTimeInMillis();
        // A days value of 0 leaves the length open; the list screen shows the preferred period
        // length in its place.
        record.days = 0;
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (app.dataStore.saveMenstruation(record)) {
                    DatabaseManager.notifyChange2("menstruation");
                }
            }
        });
        // Runs right after the save is queued, so the activity may finish before the background
        // save completes.
        app.sessionTracker.trackEvent("period", "log period done");
        finish();
    }
}
