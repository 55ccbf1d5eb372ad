/*
 * Drives a workout screen whose RecyclerView adapter shows step totals, banners, recommended and
 * liked courses, and rankings. Data comes from three sources: the local data store and cached JSON
 * (refreshAll), server calls (loadEvents, loadRecommendedCourses, loadRecords), and the fitness
 * history API (subscribeSteps, then readStepHistory, then sumSteps). Background work runs on
 * BaseApplication.executor and writes into the shared page state and the adapter, then asks
 * WorkoutHandler to notify the adapter on the handler's thread. Bits in state.workoutFlag record
 * which sections are loaded, so repeat calls skip them. Loading starts only once both resumed and
 * visibleToUser are true, and the observers and connectivity receiver registered in onCreate
 * trigger reloads until onDestroy.
 */
package unnamed;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;

public class WorkoutFragment extends BaseFragment {

    /**
     * Created in onCreateView, so observers or a receiver firing earlier find it null; several of
     * them check for that before using it.
     */
    public WorkoutAdapter adapter;
    /**
     * Created in onCreate before any observer or receiver is registered, because observer and load
     * callbacks send to it.
     */
    public WorkoutHandler handler;
    /**
     * Set true in onActivityCreated and false in onDestroy; together with visibleToUser it gates
     * data loading.
     */
    public boolean resumed = false;
    public boolean visibleToUser = false;

    /**
     * Dummy to google fit step data
     */
    public ContentObserver stepObserver = new ContentObserver(null) {
        // Only forwards the change to the handler; the resubscription happens there, and only when
        // fitness permissions are granted.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(WorkoutHandler.REFRESH_STEP_SUBSCRIPTION);
        }
    };

    /**
     * Pushes the current page-state step values and the profile's aim calorie into the adapter
     * directly in onChange, and leaves notifyDataSetChanged to the handler through REFRESH_UI.
     */
    public ContentObserver userDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (adapter == null) {
                return;
            }
            adapter.setStepValues(state.getTotalTime1(), state.getTodayTime1(), state.getCalorie1(), app.userProfile.aimCalorie);
            handler.sendEmptyMessage(WorkoutHandler.REFRESH_UI);
        }
    };

    /**
     * Re-reads liked courses on the executor, then posts to the handler so that the adapter update
     * and notify run together on its thread; the adapter null check sits there because the view
     * may not exist yet.
     */
    public ContentObserver courseObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    state.setLikeCourses(app.dataStore.getCourses(4));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter == null) {
                                return;
                            }
                            adapter.setLikeCourses(state.getLikeCourses());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    };

    /**
     * Recomputes the daily totals on the executor; counters holds total time, today's time and
     * calories at indexes 0, 1 and 2, in the order the setters below use.
     */
    public ContentObserver recordObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    int[] counters = app.dataStore.getDailyTotals();
                    // state is checked only after the data-store read, so the read still runs when
                    // its result is dropped.
                    if (state == null) {
                        return;
                    }
                    state.setTotalTime1(counters[0]);
                    state.setTodayTime1(counters[1]);
                    state.setCalorie1(counters[2]);
                    if (adapter == null) {
                        return;
                    }
                    adapter.setStepValues(state.getTotalTime1(), state.getTodayTime1(), state.getCalorie1(), app.userProfile.aimCalorie);
                    handler.sendEmptyMessage(WorkoutHandler.REFRESH_UI);
                }
            });
        }
    };

    /**
     * Handled by REFRESH_CALORIES, which pushes the current step values, including the profile's
     * aim calorie, into the adapter and refreshes it.
     */
    public ContentObserver calorieObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(WorkoutHandler.REFRESH_CALORIES);
        }
    };

    /**
     * On any connectivity broadcast, retries the three network loads while the page is resumed and
     * visible. Each load returns at once if its flag bit is already set or no network is
     * available, so broadcasts after a successful load cost nothing.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null) {
                return;
            }
            if (resumed && visibleToUser) {
                loadEvents();
                loadRecommendedCourses();
                loadRecords();
            }
        }
    };

    /**
     * Runs in the history read's success listener. It resets calendar to today's local midnight by
     * zeroing the hour-of-day, minute, second and millisecond fields, then walks every data point.
     * Example: a point from 08:00:00 to 08:10:00 today with 900 steps adds 600 to both totalTime
     * and todayTime and 900 to totalDays; the same point yesterday adds only 600 to totalTime.
     */
    private void sumSteps(Calendar calendar, DataReadResponse data) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        int totalTime = 0;
        int todayTime = 0;
        int totalDays = 0;
        for (DataSet dataSet : data.getDataSets()) {
            for (DataPoint dataPoint : dataSet.getDataPoints()) {
                int span = (int) (dataPoint.getEndTime(TimeUnit.SECONDS) - dataPoint.getStartTime(TimeUnit.SECONDS));
                totalTime += span;
                long startTime = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
                // A point starting exactly at midnight counts as today. totalDays adds only
                // today's steps and becomes the today-step value.
                if (startTime >= calendar.getTimeInMillis()) {
                    totalDays += dataPoint.getValue(Field.FIELD_STEPS).asInt();
                    todayTime += span;
                }
            }
        }
        this.state.setTotalTime2(totalTime);
        this.state.setTodayTime2(todayTime);
        this.state.setTodayStep(totalDays);
        // Calories come from today's steps only: steps are turned into distance using the
        // profile's height and gender, then distance into calories using weight.
        this.state.setCalorie2(StepCalculator.calculateCalories(StepCalculator.calculateDistance(totalDays, app.userProfile.height, app.userProfile.gender), app.userProfile.weight));
        // Marks the step section enabled because a history read has just succeeded.
        adapter.setStepCountEnabled(true);
        adapter.setStepCounts(this.state.getTotalTime2(), this.state.getTodayTime2(), this.state.getTodayStep(), this.state.getCalorie2());
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads banners from the server unless bit 4 of workoutFlag is already set, and unlike the
     * other two loaders it shows a network-error toast when offline. On result code 1 it sets bit
     * 4 first, stores the banner list, re-reads the cached "event" JSON for the event banner, and
     * requests a UI refresh. Any other code sends SHOW_ERROR with the server message.
     */
    public final void loadEvents() {
        if (NetworkUtils.hasFlag(state.workoutFlag, 4)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.fetchBanners(false);
                if (result.code == 1) {
                    state.workoutFlag |= 4;
                    state.setWorkoutBanners((ArrayList) result.data);
                    adapter.setBanners(state.getWorkoutBanners());
                    String json = app.dataStore.getHash("event");
                    if (!TextUtils.isEmpty(json)) {
                        state.setEvent(ResponseParser.parseFirstBanner(json));
                        adapter.setBannerData(state.getEvent());
                    }
                    // The adapter setters above run on the executor thread; only
                    // notifyDataSetChanged is deferred to the handler.
                    handler.sendEmptyMessage(WorkoutHandler.REFRESH_UI);
                    return;
                }
                Message msg = Message.obtain();
                msg.what = WorkoutHandler.SHOW_ERROR;
                msg.obj = result.message;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fills sections from local sources before the network loads finish. Step counting is enabled
     * only with fitness permissions, and in that case a subscription starts, followed by a history
     * read. The executor task then reads the data store or cached JSON for each section whose bit
     * in workoutFlag is unset: 8 for daily totals, 4 for cached banners and event, 2 for cached
     * recommended courses, and 1 for liked courses.
     */
    public final void refreshAll() {
        adapter.setStepCountEnabled(NetworkUtils.hasFitnessPermissions(getContext()));
        if (adapter.isStepCountEnabled()) {
            subscribeSteps();
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.hasFlag(state.workoutFlag, 8)) {
                    int[] stepCounts = app.dataStore.getDailyTotals();
                    state.setTotalTime1(stepCounts[0]);
                    state.setTodayTime1(stepCounts[1]);
                    state.setCalorie1(stepCounts[2]);
                    adapter.setStepValues(state.getTotalTime1(), state.getTodayTime1(), state.getCalorie1(), app.userProfile.aimCalorie);
                }
                if (!NetworkUtils.hasFlag(state.workoutFlag, 4)) {
                    // Skipped once loadEvents has set bit 4, so a later refreshAll does not
                    // replace the server banners with cached ones.
                    String json = app.dataStore.getHash("new_banner_list");
                    if (!TextUtils.isEmpty(json)) {
                        state.setWorkoutBanners(ResponseParser.parseBannerList(JsonParser.parse(json), false));
                        adapter.setBanners(state.getWorkoutBanners());
                    }
                    String json2 = app.dataStore.getHash("event");
                    if (!TextUtils.isEmpty(json2)) {
                        state.setEvent(ResponseParser.parseFirstBanner(json2));
                        adapter.setBannerData(state.getEvent());
                    }
                }
                if (!NetworkUtils.hasFlag(state.workoutFlag, 2)) {
                    String json3 = app.dataStore.getHash("recommended_courses");
                    if (!TextUtils.isEmpty(json3)) {
                        state.setRecommendCourses(ResponseParser.parseCourseList(json3));
                        adapter.setRecommendCourses(state.getRecommendCourses());
                    }
                }
                if (!NetworkUtils.hasFlag(state.workoutFlag, 1)) {
                    state.setLikeCourses(app.dataStore.getCourses(4));
                    adapter.setLikeCourses(state.getLikeCourses());
                }
                // When hasFlag reports false for mask 15 (8|4|2|1), it ORs in 9, that is bits 8
                // and 1. Later refreshAll calls then skip the daily-total and liked-course reads,
                // and those two sections change only through recordObserver and courseObserver.
                if (!NetworkUtils.hasFlag(state.workoutFlag, 15)) {
                    state.workoutFlag |= 9;
                    handler.sendEmptyMessage(WorkoutHandler.REFRESH_UI);
                }
            }
        });
    }

    /**
     * Loads rankings with the same pattern using bit 16, but returns silently when offline; on
     * result code 1 it stores result.data as a RankingCourse array, and other codes go to
     * SHOW_ERROR.
     */
    public final void loadRecords() {
        if (NetworkUtils.hasFlag(state.workoutFlag, 16)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.fetchRankingCourses();
                if (result.code == 1) {
                    state.workoutFlag |= 16;
                    state.setRankingCourses((RankingCourse[]) result.data);
                    adapter.setRankings(state.getRankingCourses());
                    handler.sendEmptyMessage(WorkoutHandler.REFRESH_UI);
                    return;
                }
                Message msg = Message.obtain();
                msg.what = WorkoutHandler.SHOW_ERROR;
                msg.obj = result.message;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same pattern with bit 2: the fetchLikeCourses result for the current user becomes the
     * recommended courses, replacing any cached list refreshAll put there.
     */
    public final void loadRecommendedCourses() {
        if (NetworkUtils.hasFlag(state.workoutFlag, 2)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.fetchLikeCourses(app.userProfile.userId, app.userProfile);
                if (result.code == 1) {
                    state.workoutFlag |= 2;
                    state.setRecommendCourses((ArrayList) result.data);
                    adapter.setRecommendCourses(state.getRecommendCourses());
                    handler.sendEmptyMessage(WorkoutHandler.REFRESH_UI);
                    return;
                }
                Message msg = Message.obtain();
                msg.what = WorkoutHandler.SHOW_ERROR;
                msg.obj = result.message;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Reads step-count deltas from a fixed start point up to now. The Calendar is set through its
     * year, month, day-of-month and time-of-day field constants, with months counted from zero and
     * the time fields zeroed. The range is captured as milliseconds before sumSteps resets the
     * same Calendar to today's midnight. Nothing is requested without an attached activity.
     */
    public final void readStepHistory() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, 2011);
        calendar.set(2, 6);
        calendar.set(5, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        DataReadRequest readRequest = new DataReadRequest.Builder().setTimeRange(calendar.getTimeInMillis(), System.currentTimeMillis(), TimeUnit.MILLISECONDS).read(DataType.TYPE_STEP_COUNT_DELTA).build();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Failures are only printed, and the step section keeps its previous values.
            Fitness.getHistoryClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).readData(readRequest).addOnSuccessListener(response -> sumSteps(calendar, response)).addOnFailureListener(Throwable::printStackTrace);
        }
    }

    /**
     * Subscribes the last signed-in account to cumulative step recording and reads the step
     * history after each successful completion. It is called from refreshAll and from
     * REFRESH_STEP_SUBSCRIPTION, and does nothing without an attached activity.
     */
    public final void subscribeSteps() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Fitness.getRecordingClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        Logger.info("WorkoutFragment", "Successfully subscribed!");
                        readStepHistory();
                    } else if (task.getException() != null) {
                        task.getException().printStackTrace();
                    }
                }
            });
        }
    }

    public WorkoutAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MomentPageState momentPageState = this.state;
        // Replays the restored page state into the new adapter once; clearing the flag keeps a
        // later call from replaying it again.
        if (momentPageState.hasRestoredState) {
            momentPageState.hasRestoredState = false;
            adapter.setStepValues(momentPageState.getTotalTime1(), state.getTodayTime1(), state.getCalorie1(), app.userProfile.aimCalorie);
            adapter.setBanners(state.getWorkoutBanners());
            adapter.setBannerData(state.getEvent());
            adapter.setRecommendCourses(state.getRecommendCourses());
            adapter.setLikeCourses(state.getLikeCourses());
            adapter.setStepCountEnabled(NetworkUtils.hasFitnessPermissions(getContext()));
            adapter.setStepCounts(state.getTotalTime2(), state.getTodayTime2(), state.getTodayStep(), state.getCalorie2());
            adapter.notifyDataSetChanged();
        }
        // Loading needs both resumed and visibleToUser, and whichever of this method and
        // setUserVisibleHint sets the second one starts it. Here loading is skipped when
        // savedInstanceState is non-null, and the page shows whatever the replay above supplied.
        resumed = true;
        if (visibleToUser) {
            Logger.info("WorkoutFragment", "Run onStart to init data");
            if (savedInstanceState == null) {
                refreshAll();
                loadEvents();
                loadRecommendedCourses();
                loadRecords();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler constructor binds to the current thread's Looper, here the main
        // thread, so every handler message runs there.
        handler = new WorkoutHandler(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // API 33 and above use the registerReceiver overload that takes a flags argument.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(connectivityReceiver, intentFilter, 2);
        } else {
            getContext().registerReceiver(connectivityReceiver, intentFilter);
        }
        // recordObserver is registered for two tables, so a change to either recomputes the same
        // totals.
        DatabaseManager.registerObserver("joined_course", courseObserver);
        DatabaseManager.registerObserver("exercise_record", recordObserver);
        DatabaseManager.registerObserver("running_record", recordObserver);
        DatabaseManager.registerObserver("dummy_get_user_data", userDataObserver);
        DatabaseManager.registerObserver("dummy_google_fit_step", stepObserver);
        DatabaseManager.registerObserver("dummy_aim_calorie", calorieObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_workout, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WorkoutAdapter(getContext(), handler, app.preferences.getWorkoutOrder());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and each observer registered in onCreate, so no callback
        // reaches the fragment after this.
        resumed = false;
        getContext().unregisterReceiver(connectivityReceiver);
        DatabaseManager.unregisterObserver(courseObserver);
        DatabaseManager.unregisterObserver(recordObserver);
        DatabaseManager.unregisterObserver(userDataObserver);
        DatabaseManager.unregisterObserver(stepObserver);
        DatabaseManager.unregisterObserver(calorieObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (resumed && isVisibleToUser) {
            Logger.info("WorkoutFragment", "Run setUserVisibleHint to init data");
            refreshAll();
            loadEvents();
            loadRecommendedCourses();
            loadRecords();
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so pending messages do not keep a destroyed
     * fragment alive; messages handled after it is collected are dropped.
     */
    public static class WorkoutHandler extends Handler {

        private static final int REFRESH_CALORIES = 3;
        private static final int REFRESH_STEP_SUBSCRIPTION = 2;
        private static final int REFRESH_UI = 1;
        private static final int SHOW_ERROR = 4;
        public WeakReference ref;

        public WorkoutHandler(WorkoutFragment WorkoutFragment) {
            this.ref = new WeakReference(WorkoutFragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage first runs Runnables sent with post(), such as
            // courseObserver's. Those messages have what 0 and fall through to default.
            super.dispatchMessage(msg);
            WorkoutFragment fragment = (WorkoutFragment) this.ref.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_UI /*1*/:
                        if (fragment.adapter != null) {
                            fragment.adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    case REFRESH_STEP_SUBSCRIPTION /*2*/:
                        if (NetworkUtils.hasFitnessPermissions(fragment.getActivity())) {
                            fragment.subscribeSteps();
                            return;
                        }
                        return;
                    case REFRESH_CALORIES /*3*/:
                        fragment.adapter.setStepValues(fragment.state.getTotalTime1(), fragment.state.getTodayTime1(), fragment.state.getCalorie1(), fragment.app.userProfile.aimCalorie);
                        fragment.adapter.notifyDataSetChanged();
                        return;
                    case SHOW_ERROR /*4*/:
                        // Only String payloads are shown, so a null server message produces
                        // neither a toast nor a log line.
                        if (msg.obj instanceof String) {
                            String error = (String) msg.obj;
                            fragment.dialogHelper.showToastText(error);
                            Logger.error("WorkoutFragment", "Error happened: " + error);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
