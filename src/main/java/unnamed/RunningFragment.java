/*
 * Fragment for the running screen: it shows the user's level, total distance, chosen activity and
 * goal, and starts a run. Settings are read off the main thread through BaseApplication.executor
 * and kept in the host's shared state object. Each load ends by posting message 0 to
 * RunningHandler, which redraws on the handler's thread through updateUi and dismisses dialogs.
 * loadData runs only after both onActivityCreated and a visible hint have arrived, whichever comes
 * last. A database observer triggers a partial refresh with arg1 = 1, which skips the tutorial.
 * Button clicks open dialogs whose callbacks write preferences and redraw.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.CountDownActivity;
import jp.velberia.fitness.fitness.ui.CourseDetailActivity;
import jp.velberia.fitness.fitness.ui.PremiumActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;

public class RunningFragment extends BaseFragment implements View.OnClickListener {
    public RelativeLayout layout;
    public TextView rankText;
    public TextView distanceText;
    public TextView goalDetailText;
    public TextView dataText;
    public TextView goalUnitText;
    public TextView activityText;
    public RelativeLayout circleLayout;
    public FloatingActionButton mapButton;
    public FloatingActionButton guideButton;
    public Button goalButton;
    public Button startButton;

    /**
     * Created in onCreate and read by the observer through getHandler, so it exists before any
     * refresh can post to it.
     */
    public RunningHandler handler;
    /**
     * Set once onActivityCreated has bound state; onDestroy clears it, so later visibility changes
     * do not load.
     */
    public boolean created = false;
    /**
     * Remembers the last visibility hint, so onActivityCreated can start the load that
     * setUserVisibleHint could not start earlier.
     */
    public boolean userVisible = false;

    public static class RunningHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment reachable.
         */
        public final WeakReference<RunningFragment> ownerRef;

        public RunningHandler(RunningFragment owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The normal dispatch runs first; the fragment work below follows it for every
            // message.
            super.dispatchMessage(msg);
            // If the fragment has been collected, the message is dropped silently.
            RunningFragment owner = ownerRef.get();
            if (owner != null && msg.what == 0) {
                owner.updateUi();
                owner.dialogHelper.dismissAll();
                // arg1 == 0 marks a full load, after which the tutorial is offered
                if (msg.arg1 == 0) {
                    owner.showTutorial();
                }
            }
        }
    }

    public final ContentObserver dataObserver = new ContentObserver(null) {
        // Refreshes only level and distance, not activity or goal. The null check is needed
        // because the observer is registered in onCreate, before onActivityCreated assigns state.
        private void refreshState() {
            if (state == null) {
                return;
            }
            state.getRunSetting().level = app.userProfile.level;
            state.getRunSetting().distance = app.dataStore.getRunningDistance(app.userProfile.userId);
            Message msg = Message.obtain();
            msg.what = 0;
            // arg1 = 1 tells the handler to redraw without offering the tutorial.
            msg.arg1 = 1;
            getHandler(RunningFragment.this).sendMessage(msg);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The work goes to the executor because it queries the data store.
            BaseApplication.executor.execute(this::refreshState);
        }
    };

    /**
     * Builds a four-page tour in order: map, goal, voice guide, then start button. Each page
     * highlights one button as a rounded rectangle with the same size arguments, and its inflated
     * layout is filled by the matching show…Hint method. The sequence is registered with
     * TourManager under the label "RunningFragment".
     */
    public final void showTutorial() {
        TourManager sequence = TourManager.with(this).setLabel("RunningFragment").setListener(null).setAlwaysShow(false);
        TutorialBuilder builder = TutorialBuilder.newInstance();
        sequence.addPage(builder.addHighlight(mapButton, HighlightBuilder.Shape.ROUND_RECTANGLE, 
            10, NetworkUtils.dpToPx(app, 8.0F))
            .setLayoutRes(LayoutRes.item_tutorial_confirm)
            .setOnLayoutInflatedListener((view) -> showMapHint(view)))
            .addPage(TutorialBuilder.newInstance().addHighlight(goalButton, HighlightBuilder.Shape.ROUND_RECTANGLE, 
                10, NetworkUtils.dpToPx(app, 8.0F))
                .setLayoutRes(LayoutRes.item_tutorial_confirm)
                .setOnLayoutInflatedListener((view) -> showGoalHint(view)))
            .addPage(TutorialBuilder.newInstance().addHighlight(guideButton, HighlightBuilder.Shape.ROUND_RECTANGLE, 
                10, NetworkUtils.dpToPx(app, 8.0F))
                .setLayoutRes(LayoutRes.item_tutorial_confirm)
                .setOnLayoutInflatedListener((view) -> showGuideHint(view)))
            .addPage(TutorialBuilder.newInstance().addHighlight(startButton, HighlightBuilder.Shape.ROUND_RECTANGLE, 
                10, NetworkUtils.dpToPx(app, 8.0F))
                .setLayoutRes(LayoutRes.item_tutorial_confirm)
                .setOnLayoutInflatedListener((view) -> showStartHint(view)))
            .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the returned view is attached by the framework.
        // The fields bound here are used by updateUi and the hint callbacks. The warm-up button is
        // not stored because only its click listener is needed.
        View view = inflater.inflate(LayoutRes.fragment_running, container, false);
        layout = view.findViewById(ViewIds.running_layout);
        rankText = view.findViewById(ViewIds.running_rank);
        distanceText = view.findViewById(ViewIds.running_distance);
        goalDetailText = view.findViewById(ViewIds.run_goal_detail);
        dataText = view.findViewById(ViewIds.run_data);
        goalUnitText = view.findViewById(ViewIds.run_goal_unit);
        activityText = view.findViewById(ViewIds.running_activity);
        circleLayout = view.findViewById(ViewIds.running_circle);
        mapButton = view.findViewById(ViewIds.running_map_button);
        guideButton = view.findViewById(ViewIds.running_guide_button);
        goalButton = view.findViewById(ViewIds.running_goal_button);
        startButton = view.findViewById(ViewIds.run_start);
        Button warmUpButton = view.findViewById(ViewIds.run_warm_up);
        mapButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        goalButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        warmUpButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a StartActivity. If the controller already has loaded
        // data, the flag is cleared and the UI is drawn from it at once.
        state = StartActivity.getOrCreateController((StartActivity) getActivity());
        if (state.hasLoadedCourses) {
            state.hasLoadedCourses = false;
            updateUi();
        }
        // created must be set before the check below; otherwise a visibility hint that arrived
        // first would never lead to a load.
        created = true;
        if (userVisible) {
            Logger.debug("RunningFragment", "Run onStart to init data");
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.running_map_button) {
            // The three labels are passed in the order free, run, walking, which is the same order
            // as activityType values 0, 1 and 2. The current type is passed along with them.
            dialogHelper.showSingleChoiceDialog(getString(StringResourceIds.Running_activity_title),
                (type) -> onActivityTypeSelected(type), state.getRunSetting().activityType, 
                getString(StringResourceIds.Running_activity_detail_free),
                getString(StringResourceIds.Running_activity_detail_run),
                getString(StringResourceIds.Running_activity_detail_walking));
        } else if (id == ViewIds.running_guide_button) {
            // Index 0 holds the master reminder switch and the voice volume, index 1 the distance
            // reminder and index 2 the time reminder; onGuideSelected reads them back by the same
            // indices.
            boolean[] switches = {app.preferences.isRemindFlag(), app.preferences.isRemindDistanceFlag(), app.preferences.isRemindTimeFlag()};
            float[] values = {app.preferences.getRemindVoiceVolume(), app.preferences.getRemindDistanceValue(), app.preferences.getRemindTimeValue()};
            dialogHelper.showVoiceGuideDialog(switches, values, 
                (states, remindValues) -> onGuideSelected(states, remindValues));
        } else if (id == ViewIds.running_goal_button) {
            // The dialog receives the live RunSetting, and applyGoalSettings later reads goalType
            // and goalValue back from that same object.
            dialogHelper.showRunningGoalDialog(state.getRunSetting(), 
                this::applyGoalSettings);
        } else if (id == ViewIds.run_start) {
            // A premium screen is opened instead of the countdown when the profile requires
            // premium and the app does not report having it.
            boolean needsPayment = UserProfile.isPremiumRequired(getContext()) && !app.hasPremium();
            if (needsPayment) {
                startActivity(new Intent(getContext(), PremiumActivity.class));
            } else {
                startActivity(new Intent(getContext(), CountDownActivity.class));
                // Builds a tracking label. For example, activity 1, goal type 0 with distance 5.0
                // and reminders off gives "run" + " distance 5" + "runningstart", that is "run
                // distance 5runningstart". An unknown activity leaves the prefix empty.
                String activityName = "";
                int type = app.preferences.getActivity();
                if (type == 0) {
                    activityName = "free";
                } else if (type == 1) {
                    activityName = "run";
                } else if (type == 2) {
                    activityName = "walking";
                }
                int goalType = app.preferences.getMissionType();
                if (goalType == 0) {
                    // The cast truncates, so 5.9 is recorded as 5.
                    activityName += " distance " + String.valueOf((int) app.preferences.getMissionDistanceValue());
                } else if (goalType == 1) {
                    activityName += " time " + String.valueOf(app.preferences.getMissionTimeValue());
                } else if (goalType == 2) {
                    activityName += " pace " + String.valueOf(app.preferences.getMissionPaceValue());
                } else if (goalType == 3) {
                    activityName += " free ";
                }
                // The distance and time sub-flags are recorded only when the master reminder flag
                // is on.
                if (app.preferences.isRemindFlag()) {
                    if (app.preferences.isRemindDistanceFlag()) {
                        activityName += "reminddistance " + String.valueOf((int) app.preferences.getRemindDistanceValue()) + "km ";
                    } else {
                        activityName += "nodistanceremind ";
                    }
                    if (app.preferences.isRemindTimeFlag()) {
                        activityName += "reminddistance " + String.valueOf(app.preferences.getRemindTimeValue()) + "s ";
                    } else {
                        activityName += "notimeremind ";
                    }
                }
                activityName += "runningstart";
                app.sessionTracker.trackEvent("running", activityName);
            }
        } else if (id == ViewIds.run_warm_up) {
            Intent intent = new Intent(getContext(), CourseDetailActivity.class);
            // The extra is put as a long, so the receiver must read it as a long.
            intent.putExtra("course_id", (long) 64);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before observer registration, because refreshState posts through this handler.
        handler = new RunningHandler(this);
        // Paired with the unregister call in onDestroy.
        DatabaseManager.registerObserver("dummy_get_user_data", dataObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that a visibility hint after destruction does not call loadData.
        created = false;
        DatabaseManager.unregisterObserver(dataObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (created && isVisibleToUser) {
            Logger.debug("RunningFragment", "Run setUserVisibleHint to init data");
            loadData();
        }
    }

    // Getter for outer class handler access
    public static RunningHandler getHandler(RunningFragment fragment) {
        return fragment.handler;
    }

    /**
     * Returns while the fragment is detached, since resources and strings need an activity. The
     * circle's height is the screen width minus twice the margin minus 40dp. For example, 1080 px
     * minus 2 × 48 px minus 120 px (40dp at 3x) gives 864 px.
     */
    public final void updateUi() {
        if (getActivity() == null) {
            return;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circleLayout.getLayoutParams();
        int padding = (int) getResources().getDimension(DimensionIds.running_circle_margin);
        params.height = screenWidth - padding * 2 - NetworkUtils.dpToPx(app, 40.0F);
        circleLayout.setLayoutParams(params);
        
        int rank = state.getRunSetting().level;
        String rankText = String.valueOf(rank);
        this.rankText.setText(getString(StringResourceIds.level_running_data, rankText));
        
        float distance = state.getRunSetting().distance;
        // One decimal place in the default locale, so 12.345 shows as 12.3.
        this.distanceText.setText(String.format("%.1f", distance));
        
        int activityType = state.getRunSetting().activityType;
        // Any value other than 0, 1 or 2 leaves the previous text in place.
        if (activityType == 0) {
            this.activityText.setText(StringResourceIds.Running_activity_detail_free);
        } else if (activityType == 1) {
            this.activityText.setText(StringResourceIds.Running_activity_detail_run);
        } else if (activityType == 2) {
            this.activityText.setText(StringResourceIds.Running_activity_detail_walking);
        }
        
        int goalType = state.getRunSetting().goalType;
        if (goalType == 0) {
            goalDetailText.setText(getString(StringResourceIds.Running_goal_detail_distance));
            dataText.setVisibility(View.VISIBLE);
            goalUnitText.setVisibility(View.VISIBLE);
            dataText.setText(String.valueOf(state.getRunSetting().goalValue));
            dataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72.0F);
            goalUnitText.setText(getString(StringResourceIds.Running_distance_unit_dec));
        } else if (goalType == 1) {
            goalDetailText.setText(getString(StringResourceIds.Running_goal_detail_time));
            dataText.setVisibility(View.VISIBLE);
            goalUnitText.setVisibility(View.VISIBLE);
            // goalValue holds seconds here, and the division truncates: 1850 s shows as 30
            // minutes.
            int minutes = (int) (state.getRunSetting().goalValue / 60.0F);
            dataText.setText(String.valueOf(minutes));
            dataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72.0F);
            String unit = "";
            goalUnitText.setText(getString(StringResourceIds.course_card_time, unit));
        } else if (goalType == 2) {
            goalDetailText.setText(getString(StringResourceIds.Running_goal_detail_pace));
            dataText.setVisibility(View.VISIBLE);
            goalUnitText.setVisibility(View.VISIBLE);
            dataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56.0F);
            // The seconds value is split into minutes and remainder: 330 gives 5 and 30, formatted
            // per km.
            int paceMin = (int) (state.getRunSetting().goalValue / 60.0F);
            int paceSec = (int) (state.getRunSetting().goalValue % 60.0F);
            dataText.setText(getString(StringResourceIds.Running_pace_format, paceMin, paceSec));
            goalUnitText.setText("/km");
        } else if (goalType == 3) {
            goalDetailText.setText(getString(StringResourceIds.Running_goal_detail_free));
            // INVISIBLE keeps the number's space in the layout, while GONE removes the unit
            // entirely.
            dataText.setVisibility(View.INVISIBLE);
            goalUnitText.setVisibility(View.GONE);
        }
        
        // The check runs on every redraw, so the hint dialog reappears each time until fine
        // location is granted.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String message = getString(StringResourceIds.running_permission_hint);
            dialogHelper.showOkMessage(message, (dialog, id) -> onLocationPermissionClicked(dialog, id));
        }
    }

    /**
     * Matches the selected label against the localized strings. A label that matches none leaves
     * the type unchanged, but it is still saved and redrawn.
     */
    private void onActivityTypeSelected(String selectedType) {
        if (selectedType.equals(getString(StringResourceIds.Running_activity_detail_run))) {
            state.getRunSetting().activityType = 1;
        } else if (selectedType.equals(getString(StringResourceIds.Running_activity_detail_walking))) {
            state.getRunSetting().activityType = 2;
        } else if (selectedType.equals(getString(StringResourceIds.Running_activity_detail_free))) {
            state.getRunSetting().activityType = 0;
        }
        app.preferences.setActivity(state.getRunSetting().activityType);
        updateUi();
    }

    /**
     * The indices mirror the arrays built in onClick: 0 for the master switch and volume, 1 for
     * distance, 2 for time.
     */
    private void onGuideSelected(boolean[] switches, float[] values) {
        app.preferences.setRemindFlag(switches[0]);
        app.preferences.setRemindDistanceFlag(switches[1]);
        app.preferences.setRemindTimeFlag(switches[2]);
        app.preferences.setRemindVoiceVolume(values[0]);
        app.preferences.setRemindDistanceValue(values[1]);
        app.preferences.setRemindTimeValue(values[2]);
    }

    /**
     * Goal type 3 (free) stores only the type and no value.
     */
    private void applyGoalSettings() {
        app.preferences.setMissionType(state.getRunSetting().goalType);
        int goalType = state.getRunSetting().goalType;
        if (goalType == 0) {
            app.preferences.setMissionDistanceValue(state.getRunSetting().goalValue);
        } else if (goalType == 1) {
            app.preferences.setMissionTimeValue(state.getRunSetting().goalValue);
        } else if (goalType == 2) {
            app.preferences.setMissionPaceValue(state.getRunSetting().goalValue);
        }
        updateUi();
    }

    private void onLocationPermissionClicked(DialogInterface dialog, int which) {
        // Request code 1000 identifies this request in the activity's permission-result callback.
        ActivityCompat.requestPermissions(getActivity(), 
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
    }

    public final void loadData() {
        // A level of -1 means state was never filled, so the first load shows an overlay that the
        // handler's dismissAll removes. Later loads recompute in the background and post only when
        // something changed.
        if (state.getRunSetting().level == -1) {
            dialogHelper.showOverlay(layout);
            BaseApplication.executor.execute(this::loadRunningData);
        } else {
            BaseApplication.executor.execute(this::saveRunningData);
        }
    }

    private void saveRunningData() {
        // Runs on the executor and builds a fresh snapshot from the profile, preferences and data
        // store. If it equals the current RunSetting, nothing is posted and no redraw happens;
        // otherwise it replaces the setting and posts arg1 = 0, which also offers the tutorial.
        RunningData newData = new RunningData();
        newData.level = app.userProfile.level;
        newData.activityType = app.preferences.getActivity();
        int goalType = app.preferences.getMissionType();
        newData.goalType = goalType;
        // For goal type 3 no goalValue is assigned, so it keeps RunningData's default.
        if (goalType == 0) {
            newData.goalValue = app.preferences.getMissionDistanceValue();
        } else if (goalType == 1) {
            newData.goalValue = app.preferences.getMissionTimeValue();
        } else if (goalType == 2) {
            newData.goalValue = app.preferences.getMissionPaceValue();
        }
        newData.distance = app.dataStore.getRunningDistance(app.userProfile.userId);
        if (!newData.equals(state.getRunSetting())) {
            state.setRunSetting(newData);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }

    private void loadRunningData() {
        // Fills the existing RunSetting in place on the executor thread, then always posts arg1 =
        // 0 so the UI is drawn and the tutorial offered.
        state.getRunSetting().level = app.userProfile.level;
        state.getRunSetting().activityType = app.preferences.getActivity();
        state.getRunSetting().goalType = app.preferences.getMissionType();
        int goalType = state.getRunSetting().goalType;
        if (goalType == 0) {
            state.getRunSetting().goalValue = app.preferences.getMissionDistanceValue();
        } else if (goalType == 1) {
            state.getRunSetting().goalValue = app.preferences.getMissionTimeValue();
        } else if (goalType == 2) {
            state.getRunSetting().goalValue = app.preferences.getMissionPaceValue();
        }
        state.getRunSetting().distance = app.dataStore.getRunningDistance(app.userProfile.userId);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    /**
     * Each hint callback puts its text into the inflated hint_info view and positions it relative
     * to the highlighted button through alignToAnchor.
     */
    private void showMapHint(View view) {
        TextView infoText = view.findViewById(ViewIds.hint_info);
        infoText.setText(getString(StringResourceIds.tutorial_hint_8));
        NetworkUtils.alignToAnchor(mapButton, infoText, 8);
    }

    private void showGoalHint(View view) {
        TextView infoText = view.findViewById(ViewIds.hint_info);
        infoText.setText(getString(StringResourceIds.tutorial_hint_9));
        NetworkUtils.alignToAnchor(goalButton, infoText, 9);
    }

    private void showGuideHint(View view) {
        TextView infoText = view.findViewById(ViewIds.hint_info);
        infoText.setText(getString(StringResourceIds.tutorial_hint_10));
        NetworkUtils.alignToAnchor(guideButton, infoText, 10);
    }

    private void showStartHint(View view) {
        TextView infoText = view.findViewById(ViewIds.hint_info);
        infoText.setText(getString(StringResourceIds.tutorial_hint_11));
        NetworkUtils.alignToAnchor(startButton, infoText, 11);
    }
}
