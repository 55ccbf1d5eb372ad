/*
 * Splash screen that picks where the app goes after launch. onCreate records first-launch
 * timestamps, queues alarm work and the running-session check on BaseApplication.executor, and
 * posts message 1 to LaunchHandler after 700 ms. checkRunning posts message 0 once showRunning is
 * settled, and message 1 opens the entry or start screen. Whichever of the two messages arrives
 * second calls launchTarget and finishes the activity, so the outcome is the same in either order.
 */
package jp.velberia.fitness.fitness;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import jp.velberia.fitness.fitness.lib.running.RunLocationService;
import jp.velberia.fitness.fitness.ui.BaseActivity;
import jp.velberia.fitness.fitness.ui.RunningActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import jp.velberia.fitness.fitness.ui.UserEntryActivity;

import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ReminderManager;
import unnamed.RunRecord;

public class MainActivity extends BaseActivity {

    /**
     * Set by message 0, and means showRunning already holds its final value.
     */
    private boolean ready = false;

    private boolean showRunning = false;

    /**
     * Copied from isFirstStart in onCreate: true opens UserEntryActivity with str_type 0, false
     * opens StartActivity.
     */
    private boolean userExists = false;

    private LaunchHandler handler;

    /**
     * Holds the activity only weakly so that delayed messages do not keep a destroyed activity
     * alive; if the activity was collected, messages are dropped.
     */
    private static class LaunchHandler extends Handler {
        /**
         * Set once message 1 has opened the next screen, so a later message 0 knows it must
         * complete the launch.
         */
        private boolean finishPending = false;
        private final WeakReference activityRef;

        public LaunchHandler(MainActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            MainActivity activity = (MainActivity) activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case 0: {
                    activity.ready = true;
                    if (finishPending) {
                        activity.launchTarget();
                        activity.finish();
                    }
                    break;
                }
                case 1: {
                    Intent intent = new Intent(activity, activity.userExists ? UserEntryActivity.class : StartActivity.class);
                    if (activity.userExists) {
                        intent.putExtra("str_type", 0);
                    }
                    activity.startActivity(intent);
                    finishPending = true;
                    if (activity.ready) {
                        activity.launchTarget();
                        activity.finish();
                    }
                    break;
                }
            }

        }
    }

    private void resetSession() {
        ReminderManager.getInstance(this).resetAlarms(0);
    }

    private void checkRunning() {
        RunRecord runRecord = app.dataStore.getLatestRunningRecord();
        // With no stored run, message 0 is sent and showRunning stays false.
        if (runRecord == null) {
            handler.sendEmptyMessage(0);
            return;
        }
        // localTime is compared in seconds, so the current time is divided by 1000; the absolute
        // value also covers a record time ahead of the clock.
        long spanTime = System.currentTimeMillis() / 1000;
        spanTime = Math.abs(runRecord.localTime - spanTime);
        // Example: an unfinished record with status 0 stored 1200 s ago gives 1200 < 1800, so the
        // running screen is reopened; at 1800 s or more it is not.
        showRunning = !runRecord.finish && spanTime < 1800 && runRecord.status == 0;
        Logger.debug("MainActivity", "Need show running: " + showRunning);
        // showRunning is written before this send, so launchTarget, which runs only after message
        // 0, reads the computed value.
        handler.sendEmptyMessage(0);
    }

    private void checkRunningAsync() {
        BaseApplication.executor.execute(() -> checkRunning());
    }

    private void syncSession() {
        ReminderManager.getInstance(this).refreshAlarms(app.dataStore.getAllReminders());
    }

    private void syncSessionAsync() {
        BaseApplication.executor.execute(() -> syncSession());
    }

    /**
     * With no run to resume, the location service is started with a stop request instead, telling
     * it to end its updates and stop itself.
     */
    private void launchTarget() {
        if (showRunning) {
            startActivity(new Intent(this, RunningActivity.class));
        } else {
            Intent intent = new Intent(this, RunLocationService.class);
            intent.putExtra("stopLocationUpdatesAndStopMyself", true);
            startService(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main);
        // Written only while still 0, so it keeps the very first launch time.
        if (app.preferences.getFirstStartTimestamp() == 0)
            app.preferences.setFirstStartTimestamp(System.currentTimeMillis());
        // The guest launch time is recorded once, and only while no user id is set (-1).
        if (app.userProfile.userId == -1L && app.preferences.getGuestLaunchTime() == 0L) {
            app.preferences.setGuestLaunchTime(System.currentTimeMillis());
        }
        BaseApplication.executor.execute(() -> resetSession());
        handler = new LaunchHandler(this);

        userExists = app.preferences.isFirstStart();
        checkRunningAsync();
        syncSessionAsync();
        // Because of the 700 ms delay, the splash stays up at least that long even when the run
        // check finishes first.
        handler.sendEmptyMessageDelayed(1, 700);
    }
}
