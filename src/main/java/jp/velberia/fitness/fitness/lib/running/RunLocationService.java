/*
 * Runs a foreground service that records one run from location fixes. onStartCommand reads four
 * boolean extras and acts on them in this order: start tracking, pause, save a finished run, tear
 * tracking down. One intent may set several of them. While tracking, location callbacks filter
 * fixes by provider, accuracy and pace, then add distance, time and calories to the shared
 * runRecord. A one-second timer advances elapsed time, feeds the guide helper and autosaves every
 * minute. Progress reaches the UI only through broadcasts on the FROM_SERVICE action, sent with
 * the app permission.
 */
package jp.velberia.fitness.fitness.lib.running;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.RunningActivity;

import unnamed.ColorRes;
import unnamed.DatabaseManager;
import unnamed.Logger;
import unnamed.ReminderManager;
import unnamed.RunGuideHelper;
import unnamed.RunRecord;
import unnamed.RunRecordStore;
import unnamed.StringResourceIds;
import unnamed.TrackPoint;
import unnamed.ViewIds;
import unnamed.LayoutRes;

public class RunLocationService extends Service implements LocationListener {
    public BaseApplication app;
    /**
     * Doubles as the session flag: it is non-null from startForegroundNotification until
     * releaseTracking.
     */
    public LocationManager locationManager;
    /**
     * Previous fix used as the reference point. It is null at session start and after a pause, so
     * the next fix adds no distance.
     */
    public Location lastLocation;
    public Timer timer;

    /**
     * When true, timer ticks stop counting seconds. Location updates are removed separately.
     */
    public boolean paused = false;
    /**
     * Counts poor-accuracy fixes within a 15-second window that starts at lastLowPrecisionTime.
     */
    public int lowPrecisionCount = 0;
    public long lastLowPrecisionTime = 0;

    public RunRecord runRecord;
    public RunRecordStore recordStore;
    public RunGuideHelper tracker;

    /**
     * Default kilograms for the calorie formula, kept when the stored weight is 30 or less.
     */
    public float bodyWeight = 60;

    /**
     * Takes a pace in seconds per kilometre, converts it to km/h and picks a MET band. It returns
     * calories per second as MET × weight × 1.05 / 3600. For example, 360 s/km is 10 km/h, giving
     * MET 10.5; with 60 kg the result is about 0.184 per second. A pace of zero or less yields 0.
     */
    public final float calcCaloriesPerSecond(float speedSecondsPerKm) {
        if (speedSecondsPerKm <= 0)
            return 0;

        // Cal = MET * 体重*运动时间(h) * 1.05
        float speed = 3600 / speedSecondsPerKm;
        float MET;
        if (speed <= 3.2f) {
            MET = 2.0f;
        } else if (speed <= 4.0f) {
            MET = 3.0f;
        } else if (speed <= 4.5f) {
            MET = 3.5f;
        } else if (speed <= 5.6f) {
            MET = 4.3f;
        } else if (speed <= 6.4f) {
            MET = 6.0f;
        } else if (speed <= 8.0f) {
            MET = 8.3f;
        } else if (speed <= 8.4f) {
            MET = 9.0f;
        } else if (speed <= 9.7f) {
            MET = 9.8f;
        } else if (speed <= 10.8f) {
            MET = 10.5f;
        } else if (speed <= 11.3f) {
            MET = 11.0f;
        } else if (speed <= 12.1f) {
            MET = 11.5f;
        } else if (speed <= 12.9f) {
            MET = 11.8f;
        } else if (speed <= 13.8f) {
            MET = 12.3f;
        } else if (speed <= 14.5f) {
            MET = 12.8f;
        } else if (speed <= 16.1f) {
            MET = 14.5f;
        } else if (speed <= 17.7f) {
            MET = 16.0f;
        } else if (speed <= 19.3f) {
            MET = 19.0f;
        } else if (speed <= 20.9f) {
            MET = 19.8f;
        } else {
            MET = 23.0f;
        }

        return MET * bodyWeight * 1.05f / 3600;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Prepares a fresh record, or adopts the latest stored run if it is unfinished, has status 0
     * and ended within 30 minutes of now. An adopted run keeps its runId and uuid, and the store
     * is pointed at that runId so new points join it. The mission switch then overwrites
     * missionValue for both cases; mission types other than 0, 1 and 2 leave it as it was.
     */
    public final void initRecord() {
        // An existing store is released before reuse; otherwise the store is fetched once here.
        if (recordStore != null) {
            recordStore.release();
        } else {
            recordStore = RunRecordStore.getInstance(getBaseContext());
        }

        app = ((BaseApplication)getApplication());

        runRecord = new RunRecord();
        runRecord.startTime = System.currentTimeMillis() / 1000;
        runRecord.runId = System.currentTimeMillis();
        // One identity from the first autosave to the finish, under which the server keeps the
        // latest upload.
        runRecord.uuid = UUID.randomUUID().toString().toUpperCase();
        runRecord.localTime = System.currentTimeMillis() / 1000;
        runRecord.missionType = app.preferences.getMissionType();

        float weight = app.preferences.getWeight();
        if (weight > 30) {
            bodyWeight = weight;
        }

        RunRecord lastRecord = app.dataStore.getLatestRunningRecord();
        // abs makes the 1800-second window apply on either side of now. An end time 10 minutes ago
        // gives 600 and qualifies.
        long delta = Math.abs(lastRecord.endTime - System.currentTimeMillis() / 1000);
        if (!lastRecord.finish && delta < 1800 && lastRecord.status == 0) {
            runRecord = lastRecord;
            recordStore.setRecordId(lastRecord.runId);
        }

        switch (app.preferences.getMissionType()) {
            case 0:
                runRecord.missionValue = app.preferences.getMissionDistanceValue();
                break;
            case 1:
                runRecord.missionValue = app.preferences.getMissionTimeValue();
                break;
            case 2:
                runRecord.missionValue = app.preferences.getMissionPaceValue();
                break;
        }

        // Each session gets a new guide helper, which releaseTracking releases.
        tracker = new RunGuideHelper();
        tracker.init(getApplicationContext());
        tracker.preload();
    }

    /**
     * Starts a session at most once. While locationManager is set, repeated start requests return
     * here without touching the record or the timer.
     */
    public final void startForegroundNotification() {
        if (locationManager != null) {
            return;
        }

        stopForeground(true);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // initRecord must run before startTimer, because the timer's first tick fires immediately
        // and reads runRecord.
        initRecord();
        startTimer();

        // Notification コンテンツの設定
        RemoteViews contentView;
        contentView = new RemoteViews(getPackageName(), LayoutRes.running_custom_notification);
        // The finish button in the notification broadcasts to RunStopReceiver. Tapping elsewhere
        // on the notification opens the running screen.
        Intent intent_stop = new Intent(this, RunStopReceiver.class);
        PendingIntent pIntent_stop =
            PendingIntent.getBroadcast(this, 0, intent_stop,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(ViewIds.running_finish_button, pIntent_stop);

        Intent intent = new Intent(this, RunningActivity.class);
        PendingIntent pIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel_running",
                    getString(StringResourceIds.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(getColor(ColorRes.colorPrimary));
            channel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Notification notification = new NotificationCompat.Builder(this, "channel_running")
                .setCustomContentView(contentView)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(pIntent)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // From API 29 the service declares the location type when it goes foreground. Id 1
        // identifies the ongoing run notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1, notification);
        }
    }

    /**
     * Ends a session and returns the fields to their start values, so the guard in
     * startForegroundNotification lets the next start build a new record and timer. The record
     * store is released but its reference is kept, so initRecord releases it again and reuses it.
     */
    public final void releaseTracking() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        locationManager = null;
        lastLocation = null;
        paused = false;
        lowPrecisionCount = 0;
        speed = 0;

        if (tracker != null) {
            tracker.release();
            tracker = null;
        }


        if (recordStore != null) {
            recordStore.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停掉所有的 location listeners
        stopLocationUpdates();
        Logger.warn("RunLocationService", "RunLocationService destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public float speed = 0;

    /**
     * Accepts only GPS or network fixes. A fix with reported accuracy worse than 50 m is dropped
     * and counted. Once such a fix arrives 15 s or more after the window began, a toast warns if
     * more than two were counted; the count then resets and the window restarts at that fix.
     */
    public final void onNewLocation(Location location) {
        if (location == null) {
            return;
        }

        if (!location.getProvider().equals(LocationManager.GPS_PROVIDER)
                && !location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            return;
        }

        int precisionLimit = 50;
        if (location.hasAccuracy() && location.getAccuracy() > precisionLimit) {
            Logger.warn("RunLocationService", String.format(
                    getResources().getString(StringResourceIds.gps_precision_low),
                    location.getAccuracy()));

            if (location.getTime() - lastLowPrecisionTime < 15000) {
                lowPrecisionCount += 1;
            } else {
                if (lowPrecisionCount > 2) {
                    Toast.makeText(getApplicationContext(), String.format(
                            getResources().getString(StringResourceIds.gps_precision_low2),
                            precisionLimit), Toast.LENGTH_LONG).show();
                }
                lowPrecisionCount = 0;
                lastLowPrecisionTime = location.getTime();
            }
            return;
        }

        TrackPoint trackPoint = new TrackPoint();
        trackPoint.setLatitude(location.getLatitude());
        trackPoint.setLongitude(location.getLongitude());

        // The first fix after a start or a pause only seeds lastLocation, with zero pace. Distance
        // and time are added from the second fix on.
        if (lastLocation != null) {
            float distance = Math.abs(lastLocation.distanceTo(location));
            // Milliseconds per metre equals seconds per kilometre, so 3000 ms over 10 m gives 300
            // s/km. Zero distance over a positive interval gives infinity, which the range check
            // drops.
            float paceSecondsPerKm = (location.getTime() - lastLocation.getTime()) * 1.f / distance;
            // Paces faster than 100 s/km or slower than 1500 s/km are discarded. The fix still
            // becomes the reference, so the next segment is measured from here.
            if (paceSecondsPerKm < 100 || paceSecondsPerKm > 1500) {
                // 速度异常，丢弃这个点
                lastLocation = location;
                return;
            }

            // speed still holds the pace of the previous accepted segment at this point, and it is
            // multiplied by this segment's seconds.
            runRecord.calorie += calcCaloriesPerSecond(speed) * (location.getTime() - lastLocation.getTime()) / 1000.0f;
            runRecord.distance += distance / 1000;
            // The millisecond difference is divided as a long, so each segment drops its
            // sub-second part.
            runRecord.runTime += (location.getTime() - lastLocation.getTime()) / 1000;
            trackPoint.setPace(paceSecondsPerKm);

            speed = paceSecondsPerKm;
            runRecord.speed = speed;
            trackPoint.setPaused(false);
            trackPoint.setDistance(distance / 1000.0f);
            // Points are stamped with the timer's elapsed seconds, not the fix time.
            trackPoint.setTime(runRecord.timeIntervalSinceStart);

            // 发送广播更新显示
            Intent data1Intent = new Intent("jp.velberia.fitness.fitness.action.FROM_SERVICE");
            data1Intent.putExtra("data", "dataupdate");
            data1Intent.putExtra("runrecord", runRecord);
            sendBroadcast(data1Intent, "jp.velberia.fitness.fitness.permission.ALLOW");
        } else {
            trackPoint.setPace(0);
            speed = 0;
        }

        // Every point that reaches here is stored, including the first seed point with zero pace.
        recordStore.addPoint(trackPoint);
        lastLocation = location;
    }

    /**
     * Asks the store to persist under the run's id. Callers run finishRun first so the record
     * fields are filled in.
     */
    public final void saveRecord() {
        recordStore.persist(runRecord.runId);
    }

    /**
     * Stamps the end time, user and pace, then inserts the record on the executor. The per-minute
     * autosave calls it with false and a save request with true, so one record can be inserted
     * many times. The class lock keeps those inserts and their follow-up calls from interleaving.
     * A successful insert notifies running_record listeners, calls resetAlarms(1), and requests
     * upload and fetch of run records.
     */
    public final void finishRun(boolean fullFinished) {
        runRecord.finish = fullFinished;
        // A saved run is unsent until its upload says otherwise, also when resumed from a sent row.
        runRecord.sync = 0;
        runRecord.endTime = System.currentTimeMillis() / 1000;
        runRecord.userId = app.userProfile.userId;
        // Pace is formatted only past 10 m. For example, 1500 s over 5 km rounds to 300 s and
        // formats as 5 and 0; any whole hours are dropped by the modulo.
        if (runRecord.distance > 0.01f) {
            long paceSeconds = Math.round(runRecord.timeIntervalSinceStart / runRecord.distance);
            runRecord.pace = getString(StringResourceIds.Running_pace_format,
                    (paceSeconds % 3600) / 60, (paceSeconds % 3600) % 60);
        }

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RunLocationService.class) {
                    if (app.dataStore.insertRunningRecord(runRecord)) {
                        DatabaseManager.notifyChange2("running_record");
                        ReminderManager.getInstance(RunLocationService.this).resetAlarms(1);
                        app.uploadRunningRecordsIfNeeded();
                        app.requestRunningRecords();
                        Logger.debug("RunLocationService", runRecord.toString());
                    }
                }
            }
        });
    }

    /**
     * Replaces any existing timer with one that ticks each second, starting now. Ticks while
     * paused do nothing, so elapsed time counts only active running.
     */
    public final void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                runRecord.timeIntervalSinceStart += 1;
                // 发送广播更新显示
                Intent data1Intent = new Intent("jp.velberia.fitness.fitness.action.FROM_SERVICE");
                data1Intent.putExtra("data", "timeupdate");
                data1Intent.putExtra("runrecord", runRecord);
                sendBroadcast(data1Intent, "jp.velberia.fitness.fitness.permission.ALLOW");

                float paceSecondsPerKm = 0;
                if (runRecord.distance > 0.01f) {
                    // This value is in minutes per kilometre: 600 s over 2 km gives 5.0.
                    paceSecondsPerKm = runRecord.timeIntervalSinceStart / runRecord.distance / 60.0f;
                    // Once more than 10 m is covered, every 60th counted second autosaves the run
                    // as unfinished.
                    if (runRecord.timeIntervalSinceStart % 60 == 0) {
                        finishRun(false);
                        saveRecord();
                    }
                }

                // On each tick the guide checks receive the distance and the elapsed seconds, each
                // paired with the minutes-per-kilometre pace.
                if (tracker != null) {
                    tracker.onProgress("distanceTip", runRecord.distance, paceSecondsPerKm);
                    tracker.onProgress("timeTip", runRecord.timeIntervalSinceStart, paceSecondsPerKm);
                }
            }
        }, 0, 1 * 1000);
    }

    @Override
    public void onLocationChanged(Location location) {
        onNewLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug("RunLocationService", "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug("RunLocationService", "onProviderEnabled");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean startLocationUpdates;
        boolean pauseLocationUpdates;
        boolean saveData;
        boolean stopLocationUpdatesAndStopMyself;
        // A null intent skips every action.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            startLocationUpdates = intent.getBooleanExtra("startLocationUpdates", false);
            pauseLocationUpdates = intent.getBooleanExtra("pauseLocationUpdates", false);
            saveData = intent.getBooleanExtra("saveData", false);
            stopLocationUpdatesAndStopMyself = intent.getBooleanExtra("stopLocationUpdatesAndStopMyself", false);
        }

        if (startLocationUpdates) {
            startForegroundNotification();
            paused = false;
            startLocationUpdates();
        }
        // Pausing stops the timer's counting and removes updates. Resuming goes through the start
        // flag, whose session guard leaves the record and timer untouched.
        if (pauseLocationUpdates) {
            paused = true;
            stopLocationUpdates();
        }
        // Saving marks the run finished and persists it. Tracking continues until a stop request
        // arrives.
        if (saveData) {
            finishRun(true);
            saveRecord();
        }
        // paused is set here, and then releaseTracking returns it to false.
        if (stopLocationUpdatesAndStopMyself) {
            paused = true;
            releaseTracking();
            stopForeground(true);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // 这里 GPS 的状态更新
        Logger.debug("RunLocationService", "onStatusChanged status" + status);
    }

    /**
     * Requests fixes from GPS when it is enabled, otherwise from the network provider, at most
     * every 3 s and 10 m, then broadcasts desviewupdate. A missing permission shows a toast
     * instead of throwing; other failures show their message.
     */
    public void startLocationUpdates() {
        try {
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            3000,
                            10, this);
            } else {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        3000,
                        10, this);
            }

            //通知界面ＧＰＳ库初始化完毕
            Intent data1Intent = new Intent("jp.velberia.fitness.fitness.action.FROM_SERVICE");
            data1Intent.putExtra("data", "desviewupdate");
            data1Intent.putExtra("runrecord", runRecord);
            sendBroadcast(data1Intent, "jp.velberia.fitness.fitness.permission.ALLOW");

        } catch (SecurityException ex) {
            Toast.makeText(
                    getBaseContext(),
                    getResources().getString(
                            StringResourceIds.gps_no_permision),
                    Toast.LENGTH_LONG).show();

            ex.printStackTrace();

        } catch (Exception e) {
            Toast.makeText(
                    getBaseContext(),
                    getResources().getString(
                            StringResourceIds.gps_listen_fail)
                            + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Forgetting lastLocation keeps the time and distance across a pause out of the totals.
     * Failures are shown as toasts rather than thrown.
     */
    public void stopLocationUpdates() {
        try {
            locationManager.removeUpdates(this);
            lastLocation = null;
        } catch (SecurityException ex) {
            Toast.makeText(
                    getBaseContext(),
                    getResources().getString(
                            StringResourceIds.gps_no_permision),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();

        } catch (Exception e) {
            Toast.makeText(
                    getBaseContext(),
                    getResources().getString(
                            StringResourceIds.gps_listen_fail)
                            + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();

        }
    }

}
