/*
 * Robolectric tests that drive the running feature's screens and check their views, the services
 * they start, the stored track and the saved preferences. Each test builds an activity from an
 * intent, feeds it data through broadcasts, stored records or intents, and idles the main looper
 * so that posted UI work runs before the asserts. RunRecordStore is a process-wide instance shared
 * by the tests that use it, so those tests call release() before adding points. The inherited
 * waitFor returns whether its condition came true, and it is used where the outcome appears later
 * than the setup call.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.MainActivity;

import unnamed.RunGuideHelper;
import unnamed.RunRecord;
import unnamed.RunRecordStore;
import unnamed.TrackPoint;
import unnamed.ViewIds;

/** The run screen, voice guide, live map, resume at launch, result (from the exercise log), level-up and medal. */
@RunWith(RobolectricTestRunner.class)
public class RunningScreensTest extends AppTestBase {

    /**
     * Builds a track point from coordinates, pace and time, which is enough to seed the run store
     * with a short track.
     */
    private static TrackPoint point(double lat, double lng, float pace, float time) {
        TrackPoint p = new TrackPoint();
        p.setLatitude(lat);
        p.setLongitude(lng);
        p.setPace(pace);
        p.setTime(time);
        return p;
    }

    @Test
    public void runScreenStartsServiceAndShowsBroadcastData() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With location off the screen sends the user to its settings and starts no run.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers must be off for the screen to treat location as unavailable.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RunningActivity off = Robolectric.buildActivity(RunningActivity.class, new Intent(context, RunningActivity.class)).setup().get();
        // The screen closes itself at setup instead of starting a run.
        assertTrue(off.isFinishing());
        assertNull(shadowOf(off).getNextStartedService());
        // Turning GPS back on is enough for the next screen to start a run.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the running tab opens the screen with a plain intent (after the countdown)
        ActivityController<RunningActivity> screen = Robolectric.buildActivity(RunningActivity.class, new Intent(context, RunningActivity.class)).setup();
        RunningActivity activity = screen.get();
        Intent started = shadowOf(activity).getNextStartedService();
        // The service intent asks for location updates, which begins the run.
        assertTrue(started.getBooleanExtra("startLocationUpdates", false));

        RunRecord record = new RunRecord();
        record.missionType = 0;
        record.missionValue = 5;
        record.distance = 2.5f;
        // Imitates the service's data broadcast: with mission value 5 and distance 2.5, the goal
        // figure reads "2.50" and the progress bar is at 2.5 / 5 = 50%.
        Intent update = new Intent("jp.velberia.fitness.fitness.action.FROM_SERVICE")
                .putExtra("data", "dataupdate").putExtra("runrecord", record);
        activity.serviceReceiver.onReceive(activity, update);
        // Lets the UI updates posted by the receiver run before the views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("2.50", ((TextView) activity.findViewById(ViewIds.dataForGoal)).getText().toString());
        assertEquals(50, activity.progressBar.getProgress());
        // A run paused before a rotation stays paused and keeps its figures.
        activity.findViewById(ViewIds.pause).performClick();
        // Pausing sends the service a pause request rather than stopping it.
        assertTrue(shadowOf(activity).getNextStartedService().getBooleanExtra("pauseLocationUpdates", false));
        RunningActivity rotated = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        // The recreated screen starts no service, so a paused run does not resume after rotation.
        assertNull(shadowOf(rotated).getNextStartedService());
        assertEquals("2.50", ((TextView) rotated.findViewById(ViewIds.dataForGoal)).getText().toString());
    }

    @Test
    public void distanceTipQueuesItsClips() {
        // The guide gets the application before it queues clips, and the remind flag is switched
        // on first.
        RunGuideHelper guide = new RunGuideHelper();
        guide.init(RuntimeEnvironment.getApplication());
        guide.app.preferences.setRemindFlag(true);
        guide.queueGuide("distanceTip", 23.7f, 4);
        // 23.7 km is spoken as its whole part, 23, split into the clips 20 and 3, then the unit
        // and the tip clip.
        assertEquals(Arrays.asList("run_guideprefix", "number_20", "number_3", "run_kilo", "run_distancetip"), guide.queue);
    }

    @Test
    public void liveMapDrawsTheStoredTrack() {
        Context context = RuntimeEnvironment.getApplication();
        RunRecordStore store = RunRecordStore.getInstance(context);
        // Empties the shared store so that only the two points below form the track.
        store.release();
        store.addPoint(point(35.0, 139.0, 0, 0));
        store.addPoint(point(35.001, 139.0, 300, 30));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(context, MapActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        GoogleMap map = activity.map;
        // One polyline with both stored points, and the camera on the last point (latitude
        // 35.001).
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(35.001, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void aRunRowOfTheExerciseLogShowsItsResult() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        RunRecordStore store = RunRecordStore.getInstance(app);
        store.release();
        store.addPoint(point(35.0, 139.0, 0, 0));
        store.addPoint(point(35.001, 139.0, 300, 30));
        // Saves the track under run id 42 and clears memory again, so the result screen has to
        // load the track from storage.
        store.persist(42L);
        store.release();
        RunRecord record = new RunRecord();
        record.runId = 42L;
        // localTime is in seconds, here one minute in the past.
        record.localTime = System.currentTimeMillis() / 1000 - 60;
        record.distance = 1.5f;
        // 3725 seconds is 1 h 2 min 5 s, shown as "1:02:05".
        record.timeIntervalSinceStart = 3725;
        record.missionType = 3;
        record.finish = true;
        assertTrue(app.dataStore.insertRunningRecord(record));
        ExerciseLogActivity log = Robolectric.buildActivity(ExerciseLogActivity.class,
                new Intent(app, ExerciseLogActivity.class).putExtra("str_is_all", true)).setup().get();
        RecyclerView list = log.findViewById(ViewIds.exercise_data_list_view);
        // The log lists two rows, and the run row is at position 1, which is the row clicked
        // below.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.exercise_log_layout).performClick();
        // The one-element array lets the lambda hand back the started intent.
        Intent[] opened = new Intent[1];
        assertTrue(waitFor(() -> (opened[0] = shadowOf(log).getNextStartedActivity()) != null));
        RunningResultActivity activity = Robolectric.buildActivity(RunningResultActivity.class, opened[0]).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("1.50", ((TextView) activity.findViewById(ViewIds.running_distance)).getText().toString());
        assertEquals("1:02:05", ((TextView) activity.findViewById(ViewIds.running_time)).getText().toString());
        assertEquals(1, activity.googleMap.getPolylines().size());
        assertEquals(2, activity.googleMap.getMarkers().size());
    }

    @Test
    public void firstResultUnlocksTheMedalAndRaisesTheRunningLevel() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // the running levels come from the server's config at start (5, 20 and 50 km)
        waitFor(() -> app.preferences.getRunningLevels().size() == 3);
        RunRecord record = new RunRecord();
        record.runId = 7L;
        record.userId = app.userProfile.userId;
        record.distance = 6.0f;
        record.finish = true;
        assertTrue(app.dataStore.insertRunningRecord(record));
        Intent intent = new Intent(app, RunningResultActivity.class).putExtra("runrecord", record);
        Robolectric.buildActivity(RunningResultActivity.class, intent).setup();
        // Level and medal are updated after the result screen opens, so the test waits for both.
        waitFor(() -> app.userProfile.runningLevel == 1 && (app.userProfile.medal & 512L) != 0);
        // 6 km passes the 5 km level only; as a guest, both changes wait for upload
        assertEquals(1, app.preferences.getRunningLevel());
        assertEquals(512L, app.preferences.getMedal() & 512L);
        // Masking with 5 checks bits 1 and 4 together and ignores bit 2.
        assertEquals(1 | 4, app.preferences.getDataNeedUpload() & 5);
    }

    @Test
    public void anInterruptedRunIsOfferedAgainAtLaunch() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        RunRecord record = new RunRecord();
        // The record has no finish flag, so it counts as an interrupted run that started ten
        // minutes ago.
        record.runId = System.currentTimeMillis();
        record.localTime = System.currentTimeMillis() / 1000 - 600;
        record.distance = 0.5f;
        assertTrue(app.dataStore.insertRunningRecord(record));
        // Clearing the first-start flag makes launch take the regular path to the resume check.
        app.preferences.setFirstStart(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Reads the activity's private ready flag, since it exposes no accessor.
        waitFor(() -> (Boolean) ReflectionHelpers.getField(main, "ready"));
        // Advances the clock by 800 ms so that the delayed screen launches run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // the latest start first: the run screen over the main screen
        assertEquals(RunningActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
