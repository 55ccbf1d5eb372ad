/*
 * Shows one workout plan and lets the user join or leave it, change its start hour and minute,
 * change its reminder offset and toggle it active. Reads and writes of the shared plan field run
 * as background tasks on BaseApplication.executor. Each task reports back by sending a numbered
 * message to WorkoutPlanHandler, which updates the matching views on the thread that created the
 * handler. A ContentObserver registered for "workout_plan" reloads the plan whenever that store
 * changes. fetchPlan asks the server for the plan but only reports failures itself. onCreate must
 * set handler, dialogHelper, calendar and planId before init, because init may start loadPlan and
 * bindPlan.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.ColorRes;
import unnamed.CourseGroup;
import unnamed.CourseItem;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DimensionIds;
import unnamed.DownloadItem;
import unnamed.DrawableRes;
import unnamed.FileUtils;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.PlanDayAdapter;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class WorkoutPlanActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "WorkoutPlanActivity";
    /**
     * Bundle key under which onSaveInstanceState keeps the plan and init reads it back after
     * recreation.
     */
    private static final String PLAN = "workout_plan";

    public WorkoutPlanHandler handler;

    public TextView titleText;
    public ImageView topBanner;
    public TextView tag1Text;
    public TextView tag2Text;
    public TextView tag3Text;
    public TextView tag4Text;
    public LinearLayout descLayout;
    public RelativeLayout activeLayout;
    public Switch activeSwitch;
    public View activeLine;
    public TextView startTimeText;
    public TextView noticeTimeText;
    public Button planButton;

    public RelativeLayout workoutPlanLayout;
    public LinearLayout detailLayout;
    public AccountHelper dialogHelper;

    public CourseGroup plan;
    public long planId;
    /**
     * Shared scratch calendar. updateStartTime, bindPlan and the start-time picker each overwrite
     * it before reading, so no value carries over between them.
     */
    public Calendar calendar;

    /**
     * With a null Handler, onChange runs on the thread that sends the change notice. That is
     * acceptable here because loadPlan only queues work on the executor.
     */
    public ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Refresh workoutPlan.
            loadPlan(planId);
        }
    };

    /**
     * Main-thread side of every background task, keyed by msg.what: 0 rebinds everything, 1
     * refreshes the start time, 2 the reminder text and 3 the switch. 4 follows a saved join or
     * leave, 5 warns that another plan is already joined, and 6 reports an error. It holds the
     * activity weakly so queued messages do not keep a closed screen alive; get() returns null
     * once the activity is collected, and the message is then dropped.
     */
    public static class WorkoutPlanHandler extends Handler {
        public WeakReference activity;

        public WorkoutPlanHandler(WorkoutPlanActivity activity) {
            this.activity = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs handleMessage, which this class leaves alone, so all work
            // happens in the switch after it.
            super.dispatchMessage(msg);

            final WorkoutPlanActivity activity = (WorkoutPlanActivity) this.activity.get();
            if (activity != null) {
                switch (msg.what) {
                case 0:  //change from workout plan
                    activity.bindPlan();
                    activity.dialogHelper.dismissAll();
                    break;
                case 1:  //start time
                    // The plan was saved successfully with the new time, so only the label needs
                    // redrawing from plan.startTime.
                    activity.updateStartTime(activity.plan.startTime);
                    activity.dialogHelper.dismissAll();
                    break;
                case 2:  //notice time
                    activity.noticeTimeText.setText(activity.plan.noticeTime == 0 ? activity.getString(StringResourceIds.reminder_scheduled_time) :
                            activity.getString(StringResourceIds.reminder_minutes_ago, activity.plan.noticeTime));
                    activity.dialogHelper.dismissAll();
                    break;
                case 3:  //active switch click
                    // plan.active already holds the value just saved, so setChecked only redraws
                    // and does not fire onCheckedChanged again.
                    activity.activeSwitch.setChecked(activity.plan.active);
                    break;
                case 4:  //submit plan
                    // A successful join or leave flips the button and the active row. A plan that
                    // is no longer joined is rebound in full instead.
                    if (activity.plan.hasJoined) {
                        activity.updateButton();
                        activity.updateActiveViews();
                    }
                    else {
                        activity.bindPlan();
                    }
                    activity.dialogHelper.dismissAll();
                    break;
                case 5:  //already joined PL
                    activity.dialogHelper.dismissAll();
                    activity.dialogHelper.showAlertWithListener(activity.getString(StringResourceIds.workout_plan_join_alert_title),
                            activity.getString(StringResourceIds.workout_plan_join_alert_detail),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming joins this plan even though another is joined.
                                    // Saving with flag 2 ends in message 4, or in message 6 with
                                    // the flag restored.
                                    activity.plan.hasJoined = true;
                                    activity.dialogHelper.showProgress();
                                    activity.savePlanState(2);
                                }
                            });
                    break;
                case 6:  //exception.
                    activity.dialogHelper.dismissAll();
                    Object msgObj = msg.obj;
                    // Only fetchPlan attaches a String. A failed save sends message 6 with no
                    // object, so the dialogs are just dismissed.
                    if (msgObj != null && msgObj instanceof String) {
                        String msgStr = (String) msgObj;
                        activity.dialogHelper.showMessage(msgStr);
                        Logger.error(TAG, "Error happened: " + msgStr);
                    }
                    break;
                }
            }
        }
    }

    public final void loadPlan(final long planId) {

        // -1 is the default onCreate uses when the intent carries no plan id, so there is nothing
        // to load.
        if (planId == -1) return;

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run () {

                // The plan field is replaced on the executor thread. A missing plan sends no
                // message, so any progress dialog stays up until another message dismisses it.
                plan = app.dataStore.getWorkoutPlan(planId);
                if (plan != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(plan.startTime);
                    // The plan expires at midnight opening the day that is (number of days + 1)
                    // after the start day. For example, a 7-day plan starting on day 1 at 07:00
                    // expires at 00:00 on day 9, and after that it is marked as not joined.
                    calendar.add(Calendar.DAY_OF_MONTH, plan.dailyCourseCounts.size() + 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                        plan.hasJoined = false;
                        // Flag 2 is the same save used by the join button. A failed save is only
                        // logged, and the view is still rebound with hasJoined false.
                        if (!app.dataStore.savePlan(plan, 2)) {
                            Logger.error(TAG, "Update joined status failed!");
                        }
                    }

                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    public final void updateActiveViews() {
        // The active row and its divider line only make sense for a joined plan.
        activeLayout.setVisibility(plan.hasJoined ? View.VISIBLE : View.GONE);
        activeLine.setVisibility(plan.hasJoined ? View.VISIBLE : View.GONE);
        // If the switch differs from plan.active, this fires onCheckedChanged, which stores the
        // same value again through savePlanState(3).
        activeSwitch.setChecked(plan.active);
    }

    public final void init(Bundle savedInstanceState) {
        initToolbar();
        titleText = (TextView) findViewById(ViewIds.title_text);
        // Shows the name passed in the intent until bindPlan replaces it with plan.groupName.
        titleText.setText(getIntent().getStringExtra("str_plan_name"));
        workoutPlanLayout = (RelativeLayout) findViewById(ViewIds.workout_plan_layout);
        detailLayout = (LinearLayout) findViewById(ViewIds.detail_layout);
        topBanner = (ImageView) findViewById(ViewIds.iv_top_banner);
        ViewGroup.LayoutParams topParams = topBanner.getLayoutParams();
        // The banner keeps a 5:2 ratio over the card width. Screen width 1080 with a margin of 24
        // gives (1080 - 48) * 2 / 5 = 412.
        topParams.height = (NetworkUtils.getScreenWidth(this) -
                (int)getResources().getDimension(DimensionIds.card_view_bottom_margin) * 2) * 2 / 5;
        topBanner.setLayoutParams(topParams);

        tag1Text = (TextView) findViewById(ViewIds.tag1_text);
        tag2Text = (TextView) findViewById(ViewIds.tag2_text);
        tag3Text = (TextView) findViewById(ViewIds.tag3_text);
        tag4Text = (TextView) findViewById(ViewIds.tag4_text);
        descLayout = (LinearLayout) findViewById(ViewIds.desc_layout);
        activeLayout = (RelativeLayout) findViewById(ViewIds.active_layout);
        activeSwitch = (Switch) findViewById(ViewIds.active_switch);
        activeLine = (View) findViewById(ViewIds.active_line);
        RelativeLayout startTimeLayout = (RelativeLayout) findViewById(ViewIds.start_time_layout);
        RelativeLayout noticeTimeLayout = (RelativeLayout) findViewById(ViewIds.notice_time_layout);
        startTimeText = (TextView) findViewById(ViewIds.start_time_text);
        noticeTimeText = (TextView) findViewById(ViewIds.notice_time_text);
        planButton = (Button) findViewById(ViewIds.plan_button);
        startTimeLayout.setOnClickListener(this);
        noticeTimeLayout.setOnClickListener(this);
        planButton.setOnClickListener(this);
        activeSwitch.setOnCheckedChangeListener(this);

        // On first creation, the local copy is shown at once and a server fetch also starts. After
        // recreation, the parcelled plan is bound directly, and the store is read only if none was
        // saved.
        if (savedInstanceState == null) {
            loadPlan(planId);
            fetchPlan(planId);
        }
        else {
            plan = savedInstanceState.getParcelable(PLAN);
            if (plan != null)
                bindPlan();
            else
                loadPlan(planId);
        }
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Joined plans get a white delete button with red text. Plans not yet joined get an
     * add-reminder button in the primary colour.
     */
    public final void updateButton() {
        if (plan.hasJoined) {
            planButton.setBackgroundColor(getResources().getColor(ColorRes.white));
            planButton.setText(getString(StringResourceIds.reminder_delete));
            planButton.setTextColor(getResources().getColor(ColorRes.red));
        }
        else {
            planButton.setBackgroundColor(getResources().getColor(ColorRes.colorPrimary));
            planButton.setText(getString(StringResourceIds.workout_plan_add_reminder));
            planButton.setTextColor(getResources().getColor(ColorRes.white));
        }
    }

    /**
     * Shows only the hour and minute of the timestamp, and leaves the calendar set to that time.
     */
    public final void updateStartTime(long timeStamp) {
        calendar.setTimeInMillis(timeStamp);
        startTimeText.setText(getString(StringResourceIds.workout_plan_time_hm_format,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));
    }

    public final void bindPlan() {

        // Messages can arrive after the screen is closing, and touching its views then would be
        // pointless.
        if (isFinishing() || isDestroyed())
            return;

        titleText.setText(plan.groupName);
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.type = 3;
        downloadItem.url = plan.groupImage;
        // The local file name comes from the image URL, and it is joined to the image directory to
        // form the cache path passed to ImageManager.
        downloadItem.parseNameFromUrl();
        downloadItem.localPath = FileUtils.getImageDir() + downloadItem.getFullName();
        ImageManager.loadTaskWithFlags(this, topBanner, downloadItem,
                DrawableRes.default_image, 1);

        tag1Text.setText(String.valueOf(plan.dailyCourseCounts.size()));  //plan days
        tag2Text.setText(String.valueOf(plan.courses.size()));  //workout count

        // Integer average of firstSectionTime over all courses, divided by 60. For example, 600,
        // 900 and 1200 give 2700 / 3 / 60 = 15. With no courses, tag3 keeps its previous text.
        int totalTime = 0;
        for (CourseItem item : (ArrayList<CourseItem>) plan.courses)
            totalTime += item.firstSectionTime;
        if (plan.courses.size() != 0)
            tag3Text.setText(String.valueOf(
                    totalTime / plan.courses.size() / 60));  //ave workout time
        int restDay = 0;
        // Days with a course count of 0 are counted as rest days.
        for (int i : (ArrayList<Integer>) plan.dailyCourseCounts)
            if (i == 0)
                restDay++;
        tag4Text.setText(String.valueOf(restDay));  //rest day

        final ArrayList<String> descriptions = plan.getDescriptions();
        descLayout.removeAllViews();
        // The descriptions are read as title, detail pairs, so the list must hold an even number
        // of entries. The layout is cleared first so that rebinding does not duplicate rows.
        for (int i = 0; i != descriptions.size(); i += 2) {
            View view = LayoutInflater.from(this).inflate(LayoutRes.item_plan_description, null);
            descLayout.addView(view);
            TextView titleTextView = (TextView) view.findViewById(ViewIds.title);
            TextView detailTextView = (TextView) view.findViewById(ViewIds.detail);
            titleTextView.setText(descriptions.get(i));
            detailTextView.setText(descriptions.get(i + 1));
        }

        // The day pager sits at child index 2 of detailLayout. Any pager from a previous bind is
        // removed so that rebinding replaces it instead of stacking a new one.
        if (detailLayout.getChildAt(2) instanceof ViewPager)
            detailLayout.removeViewAt(2);
        final ViewPager viewPager = new ViewPager(this);
        int maxWorkoutCount = 0;
        for (int i : (ArrayList<Integer>) plan.dailyCourseCounts)
            if (i > maxWorkoutCount)
                maxWorkoutCount = i;
        // The pager is sized for the busiest day. With at most 2 courses in a day, the dp part is
        // (168 * 2 + 16) + 16 = 368 dp, plus text sizes and margins read from dimension resources.
        int height = (int) getResources().getDimension(DimensionIds.plan_day_text_size) +
                (int) (getResources().getDimension(DimensionIds.course_tag_text_size) * maxWorkoutCount) +
                (int) (getResources().getDimension(DimensionIds.plan_line_margin) * 2) +
                NetworkUtils.dpToPx(this, 168 * maxWorkoutCount + 16) +
                NetworkUtils.dpToPx(this, 16);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        detailLayout.addView(viewPager, 2);
        viewPager.setAdapter(new PlanDayAdapter(this, plan));

        // For a joined plan, the pager opens on today's day. Dates are compared as year * 10000 +
        // month * 100 + day, walking forward one day at a time from the start. If today is on the
        // third day, item 2 is selected; if today falls outside the plan, the pager stays on item
        // 0.
        if (plan.hasJoined) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            int todayDate = calendar.get(Calendar.YEAR) * 10000 +
                    (calendar.get(Calendar.MONTH) + 1) * 100 +
                    calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(plan.startTime);
            for (int i = 0; i != plan.dailyCourseCounts.size(); i++) {
                int date = calendar.get(Calendar.YEAR) * 10000 +
                        (calendar.get(Calendar.MONTH) + 1) * 100 +
                        calendar.get(Calendar.DAY_OF_MONTH);
                if (todayDate == date) {
                    viewPager.setCurrentItem(i);
                    break;
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        updateActiveViews();
        noticeTimeText.setText(plan.noticeTime == 0 ? getString(StringResourceIds.reminder_scheduled_time) :
                getString(StringResourceIds.reminder_minutes_ago, plan.noticeTime));
        updateStartTime(plan.startTime);
        updateButton();
    }

    /**
     * Persists the shared plan with a flag saying what changed: 0 reminder, 1 start time, 2 joined
     * state, 3 active switch. Each success is mapped to the message that redraws that part.
     */
    public final void savePlanState(final int flag) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {

                if (app.dataStore.savePlan(plan, flag)) {
                    switch (flag) {
                    case 0:  //change notice time
                        handler.sendEmptyMessage(2);
                        break;
                    case 1:  //change start time
                        handler.sendEmptyMessage(1);
                        break;
                    case 2:  //change plan button
                        handler.sendEmptyMessage(4);
                        break;
                    case 3:  //active switch change
                        handler.sendEmptyMessage(3);
                        break;
                    default: break;
                    }
                }
                else {
                    // Callers flip hasJoined before saving with flag 2, so a failed save restores
                    // the previous value. Failed saves for the other flags leave the edited field
                    // as it is.
                    if (flag == 2)
                        plan.hasJoined = !plan.hasJoined;
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        plan.active = isChecked;
        savePlanState(3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.start_time_layout) {
            // Seeds the picker with the plan's current hour and minute.
            calendar.setTimeInMillis(plan.startTime);
            dialogHelper.showTimePicker(new AccountHelper.TimeSetCallback() {
                @Override
                public void onTimeSet2(int hourOfDay, int minute) {

                    // Only the hour and minute change, and the start date is kept. A plan not yet
                    // joined is updated on screen only and is saved later with the join. A joined
                    // plan is saved now, and message 1 redraws the time.
                    calendar.setTimeInMillis(plan.startTime);
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    plan.startTime = calendar.getTimeInMillis();
                    if (!plan.hasJoined)
                        updateStartTime(calendar.getTimeInMillis());
                    else {
                        dialogHelper.showProgress();
                        savePlanState(1);
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        else if (v.getId() == ViewIds.notice_time_layout) {
            // Maps the stored offset in minutes to its position in the option list. Any value not
            // in the list preselects position 2, the 10-minute option.
            int choiceIndex = 2;
            switch (plan.noticeTime) {
            case 0:
                choiceIndex = 0;
                break;
            case 5:
                choiceIndex = 1;
                break;
            case 10:
                choiceIndex = 2;
                break;
            case 15:
                choiceIndex = 3;
                break;
            case 30:
                choiceIndex = 4;
                break;
            case 60:
                choiceIndex = 5;
                break;
            }
            this.dialogHelper.showSingleChoiceDialog(null, new AccountHelper.ChoiceCallback() {
                @Override
                public void onChoiceSelected(String text) {
                    // The chosen label is matched back to minutes by comparing it with the same
                    // formatted strings offered below. A label that matches none of them gives 0.
                    int minute = 0;
                    if (text.equals(getString(StringResourceIds.reminder_scheduled_time)))
                        minute = 0;
                    else if (text.equals(getString(StringResourceIds.reminder_minutes_ago, 5)))
                        minute = 5;
                    else if (text.equals(getString(StringResourceIds.reminder_minutes_ago, 10)))
                        minute = 10;
                    else if (text.equals(getString(StringResourceIds.reminder_minutes_ago, 15)))
                        minute = 15;
                    else if (text.equals(getString(StringResourceIds.reminder_minutes_ago, 30)))
                        minute = 30;
                    else if (text.equals(getString(StringResourceIds.reminder_minutes_ago, 60)))
                        minute = 60;

                    plan.noticeTime = minute;
                    // As with the start time, the reminder offset is only saved right away when
                    // the plan is already joined.
                    if (!plan.hasJoined)
                        noticeTimeText.setText(minute == 0 ? getString(StringResourceIds.reminder_scheduled_time) :
                                getString(StringResourceIds.reminder_minutes_ago, minute));
                    else {
                        dialogHelper.showProgress();
                        savePlanState(0);
                    }
                }
            },
                    choiceIndex,
                    getString(StringResourceIds.reminder_scheduled_time),
                    getString(StringResourceIds.reminder_minutes_ago, 5),
                    getString(StringResourceIds.reminder_minutes_ago, 10),
                    getString(StringResourceIds.reminder_minutes_ago, 15),
                    getString(StringResourceIds.reminder_minutes_ago, 30),
                    getString(StringResourceIds.reminder_minutes_ago, 60));
        }
        else if (v.getId() == ViewIds.plan_button) {
            // Leaving asks for confirmation first. hasJoined is cleared before the save so that
            // message 4 rebinds the screen as not joined.
            if (plan.hasJoined) {
                this.dialogHelper.showOkMessage(getString(StringResourceIds.workout_plan_alert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                plan.hasJoined = false;
                                dialogHelper.showProgress();
                                savePlanState(2);
                                app.sessionTracker.trackEvent("workoutplan",
                                        "workoutplan planId" + plan.planId + " delete");
                            }
                        });
            }
            else {
                // Check if already joined another PL.
                dialogHelper.showProgress();
                BaseApplication.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup runs off the main thread. Any plan id returned leads to the
                        // warning in message 5; otherwise the plan is joined directly.
                        // savePlanState is called from the worker here, which just queues another
                        // task.
                        if (app.dataStore.getJoinedWorkoutPlanIds(planId).size() != 0) {
                            handler.sendEmptyMessage(5);
                        }
                        else {
                            plan.hasJoined = true;
                            savePlanState(2);
                            app.sessionTracker.trackEvent("workoutplan",
                                    "workoutplan planId" + plan.planId + " join");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_workout_plan);
        handler = new WorkoutPlanHandler(this);
        dialogHelper = new AccountHelper(this);
        calendar = Calendar.getInstance();
        // -1 marks a missing id, and loadPlan then does nothing.
        planId = getIntent().getLongExtra("str_plan_id", -1);

        init(savedInstanceState);
        // Registered after init, so a change notice can only trigger loadPlan once the views
        // exist.
        DatabaseManager.registerObserver("workout_plan", observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops store changes from reloading a destroyed screen.
        DatabaseManager.unregisterObserver(observer);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // plan may still be null if loading has not finished. init then falls back to loadPlan.
        outState.putParcelable(PLAN, plan);
    }

    public final void fetchPlan(final long planId) {

        // Without a network, only a toast is shown, and the locally loaded plan stays on screen.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        // The overlay is removed by the next dismissAll. On failure that is message 6; a
        // successful fetch sends nothing here, so the overlay waits for another message, such as 0
        // after a reload.
        dialogHelper.showOverlay(workoutPlanLayout);
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = app.serverApi.fetchWorkoutPlan(planId);
                // A code other than 1 is treated as a failure, and the server's message text is
                // passed on for message 6 to display.
                if (result.code != 1) {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
