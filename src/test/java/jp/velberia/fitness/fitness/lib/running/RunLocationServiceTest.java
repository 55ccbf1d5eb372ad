package jp.velberia.fitness.fitness.lib.running;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.MainActivity;
import jp.velberia.fitness.fitness.ui.RunningActivity;

import unnamed.RunRecord;
import unnamed.RunRecordStore;

/** The service records fed GPS fixes, autosaves, resumes after the process died, pauses, saves and stops (synced); the notification's stop. */
@RunWith(RobolectricTestRunner.class)
public class RunLocationServiceTest extends AppTestBase {

    private static Location fix(double lat, double lng, long time, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1_000_000L);
        l.setAccuracy(accuracy);
        return l;
    }

    private static boolean workersIdle() {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) BaseApplication.executor;
        return workers.getCompletedTaskCount() == workers.getTaskCount();
    }

    /** The test's own worker finishes its tasks before the app's usual pool comes back. */
    @After
    public void restoreExecutor() {
        waitFor(RunLocationServiceTest::workersIdle);
        BaseApplication.executor = Executors.newCachedThreadPool();
    }

    @Test
    public void fedLocationsBecomeDistanceCalorieAndTrack() {
        BaseApplication context = (BaseApplication) RuntimeEnvironment.getApplication();
        // a signed-in user, whose runs are synced
        assertEquals(1, context.serverApi.sendVerifyCode("runner@test.example").code);
        assertEquals(1, context.serverApi.registerMail("runner@test.example", "pw",
                server.verificationCode("runner@test.example"), false, context.userProfile).code);
        // the download after a save goes before its upload (the order that lost runs): one worker takes the last queued task first
        BaseApplication.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable task) {
                return offerFirst(task);
            }
        });
        // an earlier run, finished and sent while no download has moved the cursor from 0
        RunRecord earlier = new RunRecord();
        earlier.runId = System.currentTimeMillis() - 3_600_000L;
        earlier.uuid = UUID.randomUUID().toString();
        earlier.localTime = earlier.runId / 1000;
        earlier.finish = true;
        assertTrue(context.dataStore.insertRunningRecord(earlier));
        context.uploadRunningRecordsIfNeeded();
        assertTrue(waitFor(() -> context.dataStore.getLatestRunningRecord().sync == 1));
        assertEquals(0, context.preferences.getRunRecordLastId());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent start = new Intent(context, RunLocationService.class).putExtra("startLocationUpdates", true);
        ServiceController<RunLocationService> controller = Robolectric.buildService(RunLocationService.class, start).create().startCommand(0, 1);
        RunLocationService service = controller.get();

        // 0.0009 degrees of latitude is about 100 m; 30 s per 100 m is 300 s/km
        shadowOf(lm).simulateLocation(fix(35.0000, 139.0, 1_000_000L, 5f));
        shadowOf(lm).simulateLocation(fix(35.0009, 139.0, 1_030_000L, 5f));
        // a fix worse than 50 m is dropped
        shadowOf(lm).simulateLocation(fix(35.0100, 139.0, 1_060_000L, 80f));
        // the shadow hands the fixes to the listener through the main looper
        ShadowLooper.idleMainLooper();

        assertEquals(0.1f, service.runRecord.distance, 0.01f);
        assertTrue(service.runRecord.calorie >= 0f);
        assertEquals(2, RunRecordStore.getInstance(context).getTrackPoints().size());

        // the autosave at the first full minute is stored and uploaded; the download beside it brings the earlier run
        String uuid = service.runRecord.uuid;
        long localTime = service.runRecord.localTime;
        service.runRecord.timeIntervalSinceStart = 59;
        assertTrue(waitFor(() -> context.dataStore.getRunningRecordByTime(localTime).sync == 1 && context.preferences.getRunRecordLastId() > 0));
        assertEquals(uuid, context.dataStore.getLatestRunningRecord().uuid);

        // the process dies (nothing more is saved); the launcher reopens the run screen, whose service resumes the stored, already sent run
        service.releaseTracking();
        RunRecordStore.instance = null;
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertTrue(waitFor(RunLocationServiceTest::workersIdle));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Set<String> opened = new HashSet<>();
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(RunningActivity.class.getName()));
        controller = Robolectric.buildService(RunLocationService.class, start).create().startCommand(0, 1);
        service = controller.get();
        assertEquals(uuid, service.runRecord.uuid);
        shadowOf(lm).simulateLocation(fix(35.0018, 139.0, 1_090_000L, 5f));
        shadowOf(lm).simulateLocation(fix(35.0027, 139.0, 1_120_000L, 5f));
        ShadowLooper.idleMainLooper();

        // pause: no more fixes are taken
        controller.withIntent(new Intent(context, RunLocationService.class).putExtra("pauseLocationUpdates", true)).startCommand(0, 2);
        assertTrue(service.paused);
        // finish as the run screen sends it: save, then stop; the record and its track are stored
        long runId = service.runRecord.runId;
        controller.withIntent(new Intent(context, RunLocationService.class).putExtra("saveData", true)
                .putExtra("stopLocationUpdatesAndStopMyself", true)).startCommand(0, 3);
        assertEquals(null, service.locationManager);
        // the run's own row, read once: while a save replaces it, the earlier run is the latest row
        assertTrue(waitFor(() -> {
            RunRecord stored = context.dataStore.getRunningRecordByTime(localTime);
            return stored.finish && stored.sync == 1;
        }));
        // on the phone and on the server (as a new install downloads it): the finished run, with its full distance
        RunRecord saved = context.dataStore.getLatestRunningRecord();
        assertEquals(runId, saved.runId);
        assertEquals(uuid, saved.uuid);
        assertEquals(0.2f, saved.distance, 0.01f);
        assertEquals(4, RunRecordStore.getInstance(context).getTrackPoints(runId).size());
        List<RunRecord> sent = (List<RunRecord>) context.serverApi.downloadRunRecordLog(0).data;
        RunRecord copy = sent.get(sent.size() - 1);
        assertEquals(uuid, copy.uuid);
        assertTrue(copy.finish);
        assertEquals(0.2f, copy.distance, 0.01f);
    }

    @Test
    public void notificationStopOpensTheRunScreenAndAsksToStop() {
        Application app = RuntimeEnvironment.getApplication();
        new RunStopReceiver().onReceive(app, new Intent(app, RunStopReceiver.class));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RunningActivity.class.getName(), opened.getComponent().getClassName());
        // the run screen already there takes it: no second one, whose onCreate would resume a paused run
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().resolveActivity(opened, 0).activityInfo.launchMode);
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent stop = sent.get(sent.size() - 1);
        assertEquals("jp.velberia.fitness.fitness.action.FROM_SERVICE", stop.getAction());
        assertEquals("StopAction", stop.getStringExtra("data"));
    }

    @Test
    public void caloriesFollowMetOfThePace() {
        RunLocationService service = new RunLocationService();
        // 360 s/km is 10 km/h: MET 10.5 at the default 60 kg
        assertEquals(10.5f * 60 * 1.05f / 3600, service.calcCaloriesPerSecond(360f), 1e-5f);
        assertEquals(0f, service.calcCaloriesPerSecond(0f), 0f);
    }
}
