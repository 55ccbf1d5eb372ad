package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import unnamed.RunGuideHelper;
import unnamed.RunRecord;
import unnamed.RunRecordStore;
import unnamed.TrackPoint;
import unnamed.ViewIds;

/** Jobs 1, 3, 4, 7, 9 and 12: the run screen, voice guide, live map and result. */
@RunWith(RobolectricTestRunner.class)
public class RunningScreensTest extends AppTestBase {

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
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the running tab opens the screen with a plain intent (after the countdown)
        RunningActivity activity = Robolectric.buildActivity(RunningActivity.class, new Intent(context, RunningActivity.class)).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertTrue(started.getBooleanExtra("startLocationUpdates", false));

        RunRecord record = new RunRecord();
        record.missionType = 0;
        record.missionValue = 5;
        record.distance = 2.5f;
        Intent update = new Intent("jp.velberia.fitness.fitness.action.FROM_SERVICE")
                .putExtra("data", "dataupdate").putExtra("runrecord", record);
        activity.serviceReceiver.onReceive(activity, update);
        ShadowLooper.idleMainLooper();
        assertEquals("2.50", ((TextView) activity.findViewById(ViewIds.dataForGoal)).getText().toString());
        assertEquals(50, activity.progressBar.getProgress());
    }

    @Test
    public void distanceTipQueuesItsClips() {
        RunGuideHelper guide = new RunGuideHelper();
        guide.init(RuntimeEnvironment.getApplication());
        guide.app.preferences.setRemindFlag(true);
        guide.queueGuide("distanceTip", 23.7f, 4);
        assertEquals(Arrays.asList("run_guideprefix", "number_20", "number_3", "run_kilo", "run_distancetip"), guide.queue);
    }

    @Test
    public void liveMapDrawsTheStoredTrack() {
        Context context = RuntimeEnvironment.getApplication();
        RunRecordStore store = RunRecordStore.getInstance(context);
        store.release();
        store.addPoint(point(35.0, 139.0, 0, 0));
        store.addPoint(point(35.001, 139.0, 300, 30));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(context, MapActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        GoogleMap map = activity.map;
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(35.001, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void resultShowsStatsRouteAndMarkers() {
        Context context = RuntimeEnvironment.getApplication();
        RunRecordStore store = RunRecordStore.getInstance(context);
        store.release();
        store.addPoint(point(35.0, 139.0, 0, 0));
        store.addPoint(point(35.001, 139.0, 300, 30));
        store.persist(42L);
        store.release();
        RunRecord record = new RunRecord();
        record.runId = 42L;
        record.distance = 1.5f;
        record.timeIntervalSinceStart = 3725;
        record.missionType = 3;
        // TODO server state: the run's upload (uploadRunRecords) and the level list (getLevels)
        Intent intent = new Intent(context, RunningResultActivity.class).putExtra("runrecord", record);
        RunningResultActivity activity = Robolectric.buildActivity(RunningResultActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("1.50", ((TextView) activity.findViewById(ViewIds.running_distance)).getText().toString());
        assertEquals("1:02:05", ((TextView) activity.findViewById(ViewIds.running_time)).getText().toString());
        assertEquals(1, activity.googleMap.getPolylines().size());
        assertEquals(2, activity.googleMap.getMarkers().size());
    }
}
