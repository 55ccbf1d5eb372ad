package jp.velberia.fitness.fitness.lib.running;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.RunRecordStore;

/** Jobs 2, 5 and 10: the service records fed GPS fixes, pauses and stops. */
@RunWith(RobolectricTestRunner.class)
public class RunLocationServiceTest extends AppTestBase {

    private static Location fix(double lat, double lng, long time, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void fedLocationsBecomeDistanceCalorieAndTrack() {
        Context context = RuntimeEnvironment.getApplication();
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

        assertEquals(0.1f, service.runRecord.distance, 0.01f);
        assertTrue(service.runRecord.calorie >= 0f);
        assertEquals(2, RunRecordStore.getInstance(context).getTrackPoints().size());

        // pause: no more fixes are taken
        controller.withIntent(new Intent(context, RunLocationService.class).putExtra("pauseLocationUpdates", true)).startCommand(0, 2);
        assertTrue(service.paused);
        // TODO server state: a user signed in so the finished run is uploaded (uploadRunRecords)
        controller.withIntent(new Intent(context, RunLocationService.class).putExtra("stopLocationUpdatesAndStopMyself", true)).startCommand(0, 3);
        assertEquals(null, service.locationManager);
    }

    @Test
    public void caloriesFollowMetOfThePace() {
        RunLocationService service = new RunLocationService();
        // 360 s/km is 10 km/h: MET 10.5 at the default 60 kg
        assertEquals(10.5f * 60 * 1.05f / 3600, service.calcCaloriesPerSecond(360f), 1e-5f);
        assertEquals(0f, service.calcCaloriesPerSecond(0f), 0f);
    }
}
