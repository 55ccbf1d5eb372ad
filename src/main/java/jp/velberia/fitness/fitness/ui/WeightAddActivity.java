/*
 * Lets the user enter a body weight for a chosen day and saves it as an ExerciseRecord on a
 * background task. initViews wires the toolbar, the date fields and the weight field, and restores
 * their text from the Bundle that onSaveInstanceState fills. Tapping a date field opens a date
 * picker through inputHelper, which writes the picked year, month and day back into the three
 * fields. A toolbar menu click validates the fields, rejects future days and hands the record to
 * SaveWeightTask. That task saves through the activity's data store and closes the screen with
 * RESULT_OK on success.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import unnamed.AccountHelper;
import unnamed.ExerciseRecord;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MenuRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * Add Weight Activity
 */
public class WeightAddActivity extends BaseActivity implements
        Toolbar.OnMenuItemClickListener {
    /** Add weight layout */
    public LinearLayout addWeightLayout;
    /** Date picker for select the date */
    public TextInputEditText yearInput, monthInput, dayInput;
    /** Weight input edit text */
    public TextInputEditText weightInput;
    /** Dialog helper */
    public AccountHelper inputHelper;

    /**
     * Initial the view and data.
     * 
     * @param savedInstanceState the saved state to restore the inputs from, or null
     */
    public final void initViews(Bundle savedInstanceState) {
        TextView tv=findViewById(ViewIds.title_text);
        tv.setText(StringResourceIds.weight_title);
        // setup tool bar.
        Toolbar toolBar = (Toolbar) findViewById(ViewIds.toolbar);
        // The empty toolbar title leaves the title_text view as the only visible title.
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        toolBar.setOnMenuItemClickListener(this);
        // The back arrow leaves without saving and reports RESULT_CANCELED to the caller.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        addWeightLayout = (LinearLayout) findViewById(ViewIds.add_weight_layout);
        yearInput = (TextInputEditText) findViewById(ViewIds.year_input);
        monthInput = (TextInputEditText) findViewById(ViewIds.month_input);
        dayInput = (TextInputEditText) findViewById(ViewIds.day_input);
        weightInput = (TextInputEditText) findViewById(ViewIds.weight_input);
        AppCompatTextView weightUnit = (AppCompatTextView) findViewById(ViewIds.weight_unit);
        // The unit label is filled with an empty argument, so only the unit text of the format
        // string shows.
        weightUnit.setText(getString(StringResourceIds.weight_chart_kg, ""));

        // One listener instance serves all three date fields, since it reads and writes all of
        // them whatever field was touched.
        DatePickerTouchListener touchListener = new DatePickerTouchListener();
        yearInput.setOnTouchListener(touchListener);
        monthInput.setOnTouchListener(touchListener);
        dayInput.setOnTouchListener(touchListener);

        // This needs inputHelper, so onCreate must create the helper before calling initViews.
        weightInput.setFilters(inputHelper.createDecimalFilters());
        weightInput.addTextChangedListener(new AccountHelper.MaxValueTextWatcher());
        
        // Restoring comes after the filters and the text watcher are attached, so restored weight
        // text goes through them like typed text.
        if (savedInstanceState != null) {
            yearInput.setText(savedInstanceState.getString("year"));
            monthInput.setText(savedInstanceState.getString("month"));
            dayInput.setText(savedInstanceState.getString("day"));
            weightInput.setText(savedInstanceState.getString("weight"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_weight_add);
        inputHelper = new AccountHelper(this);
        // setContentView must run before initViews, because initViews looks up every view by id.
        initViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.weight_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Check date input.
        if (TextUtils.isEmpty(yearInput.getText().toString())) {
            inputHelper.showMessageResource(StringResourceIds.date_input_title);
            return true;
        }
        // Check weight input.
        if (TextUtils.isEmpty(weightInput.getText().toString())) {
            inputHelper.showMessageResource(StringResourceIds.weight_input_title);
            return true;
        }

        // The date check reads only the year field; month and day are parsed below as they stand.
        ExerciseRecord record = new ExerciseRecord();
        record.reps = 1;
        record.sets = 2;
        record.weight = Float.parseFloat(weightInput.getText().toString());

        // Both days are packed as day + month index * 100 + year * 10000, with the 0-based month
        // index on both sides, so comparing the numbers compares calendar days: day 9 of month
        // index 3 in year Y gives Y*10000 + 309.
        Calendar calendar = Calendar.getInstance();
        // Dates are compared as day + month * 100 + year * 10000.
        long nowDate = calendar.get(Calendar.DAY_OF_MONTH)
                + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.YEAR) * 10000;
        // Set date to request date.
        calendar.set(Calendar.YEAR, Integer.parseInt(yearInput.getText().toString()));
        // The field holds a 1-based month, while Calendar.MONTH is 0-based, hence the minus one.
        calendar.set(Calendar.MONTH, Integer.parseInt(monthInput.getText().toString()) - 1);
        // A lenient Calendar rolls an out-of-range day into the next month, and the get calls
        // below read that normalized day.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayInput.getText().toString()));

        // Set date to end of day
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // The time of day does not enter this number, so setting 23:59:59 only affects
        // durationMillis.
        long inputDate = calendar.get(Calendar.DAY_OF_MONTH)
                + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.YEAR) * 10000;
        if (inputDate > nowDate) {
            // Can't input future date. So show message to user.
            inputHelper.showMessageResource(StringResourceIds.future_weight_hint);
            return true;
        } else if (inputDate == nowDate) {
            // Only an entry for today updates the stored current weight, and it is written before
            // the save starts, whatever the save's result.
            app.preferences.setWeight(record.weight);
        }
        // The record carries the chosen day's end time in milliseconds in durationMillis.
        record.durationMillis = calendar.getTimeInMillis();
        record.intensity = 0;
        inputHelper.showProgress();
        // The progress shown here is dismissed in SaveWeightTask.onPostExecute.
        new SaveWeightTask(this).execute(record);

        return true;
    }

    /**
     * Date picker touch listener.
     */
    public class DatePickerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The picker opens once per tap, on finger release, not on the down or move events.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Calendar calendar = Calendar.getInstance();
                int curYear = calendar.get(Calendar.YEAR);
                int curMonth = calendar.get(Calendar.MONTH) + 1;
                int curDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Get year month day information from text box.
                String strYear = yearInput.getText().toString();
                String strMonth = monthInput.getText().toString();
                String strDay = dayInput.getText().toString();
                // If have input value, show it.
                if (!TextUtils.isEmpty(strYear) && !TextUtils.isEmpty(strMonth)
                        && !TextUtils.isEmpty(strDay)) {
                    // The fields' values seed the picker only when all three are filled; otherwise
                    // it opens on today, with the month made 1-based.
                    curYear = Integer.parseInt(strYear);
                    curMonth = Integer.parseInt(strMonth);
                    curDay = Integer.parseInt(strDay);
                }
                // The picked values are written into the fields exactly as the callback gives
                // them, so the month numbering in the fields is whatever showDatePicker reports.
                inputHelper.showDatePicker(new AccountHelper.DateSetCallback() {
                            @Override
                            public void onDateSet2(int year, int month, int day) {
                                yearInput.setText(String.valueOf(year));
                                monthInput.setText(String.valueOf(month));
                                dayInput.setText(String.valueOf(day));
                            }
                        }, curYear, curMonth, curDay);
            }
            // Returning true consumes every touch, so the text field itself never handles it.
            return true;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in initViews.
        outState.putString("year", yearInput.getText().toString());
        outState.putString("month", monthInput.getText().toString());
        outState.putString("day", dayInput.getText().toString());
        outState.putString("weight", weightInput.getText().toString());
    }
    
    public static class SaveWeightTask extends AsyncTask<ExerciseRecord, Void, Boolean> {
        /**
         * The weak reference lets the activity be collected while the save runs; a collected
         * activity makes doInBackground return false and onPostExecute do nothing.
         */
        public WeakReference<WeightAddActivity> activityRef;
        public SaveWeightTask(WeightAddActivity activity) {
            activityRef = new WeakReference<WeightAddActivity>(activity);
        }
        
        @Override
        protected Boolean doInBackground(ExerciseRecord... records) {
            WeightAddActivity activity = activityRef.get();
            // Only the first record passed to execute is saved.
            return activity != null && activity.app.dataStore.saveWeightRecord(records[0]);
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            WeightAddActivity activity = activityRef.get();
            if(activity != null) {
                activity.inputHelper.dismissAll();
                // On failure the error is only logged and the screen stays open with its inputs.
                if (result) {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    Logger.error("WeightAddActivity", "Save weight error!");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing focus and making the container focusable lets the layout take focus instead of
        // any input when the screen starts.
        yearInput.clearFocus();
        monthInput.clearFocus();
        dayInput.clearFocus();
        weightInput.clearFocus();
        addWeightLayout.setFocusable(true);
        addWeightLayout.setFocusableInTouchMode(true);
    }
}
