/*
 * Shows a route on a Google map. The stored track points are drawn once, and then live GPS fixes
 * extend the line and move a single marker. onCreate adds a MapFragment and waits for onMapReady,
 * which stores the map, gets the LocationManager, opens location settings if neither the GPS nor
 * the network provider is on, and calls drawRoute. drawRoute registers for GPS updates only when
 * fine location is granted. Updates are removed in releaseResources, reached from the back button
 * and the button, and again in onDestroy.
 */
package jp.velberia.fitness.fitness.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import unnamed.LayoutRes;
import unnamed.RunRecordStore;
import unnamed.TrackPoint;
import unnamed.ViewIds;

public class MapActivity extends BaseActivity implements LocationListener, OnMapReadyCallback {
	public LocationManager locationManager;
	public GoogleMap map;
	/**
	 * Makes the first live fix zoom and animate the camera; later fixes only pan it.
	 */
	public boolean hasCentered = false;
	/**
	 * Options reused across fixes. After drawRoute has drawn stored points, this holds only the
	 * last stored point, so the live line continues from there.
	 */
	public PolylineOptions route = new PolylineOptions();
	/**
	 * Keeps a single position marker: each fix removes the previous marker before adding a new
	 * one.
	 */
	public Marker currentMarker = null;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(LayoutRes.activity_mapview);
		FloatingActionButton gobackButton = (FloatingActionButton) findViewById(ViewIds.goback);
		gobackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity(MapActivity.this);
			}
		});

		MapFragment mapFragment = new MapFragment();
		getFragmentManager().beginTransaction().replace(ViewIds.map_container, mapFragment).commit();
		// All map work waits for this callback, and map stays null until onMapReady runs.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onBackPressed() {
		// Back runs the same cleanup as the button and finishes through releaseResources instead
		// of the default handling.
		releaseResources();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Settings are opened, but drawRoute still runs, so stored points are drawn either way.
		if (!isGPSEnabled && !isNetworkEnabled) {
			// ユーザーに位置情報を有効にするように促す。
			Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(settingsIntent);
		}

		// Runs after locationManager is set, because drawRoute may register for updates with it.
		drawRoute();
	}

	public final void releaseResources() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}

		map = null;

		finish();
	}

	@Override
	protected void onDestroy() {
		// Repeats the removal for exits that do not go through releaseResources; after
		// releaseResources the field is already null and this is skipped.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		route.add(latLng);

		// Each fix adds a new polyline built from all points gathered so far, so the visible line
		// grows by one segment per fix.
		map.addPolyline(route);

		if (!hasCentered) {
			hasCentered = true;
			// Zoom 14 on the first fix, the same zoom drawRoute uses.
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 14);
			map.animateCamera(cu);

		} else {
			CameraUpdate cu = CameraUpdateFactory.newLatLng(
				new LatLng(location.getLatitude(), location.getLongitude()));
			map.moveCamera(cu);
		}

		if (currentMarker != null) {
			currentMarker.remove();
		}

		currentMarker = map.addMarker(new MarkerOptions()
			.title("")
			.position(latLng)
			.draggable(false));
	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	public static void closeActivity(MapActivity activity) {
		activity.releaseResources();
	}

	public void drawRoute() {
		route
			.color(0xff0000ff)
			.width(10.0f);

		final RunRecordStore trackStore = RunRecordStore.getInstance(getBaseContext());
		ArrayList<TrackPoint> trackList = trackStore.getTrackPoints();
		// At least two points are needed to draw a line. With null, zero or one stored point,
		// nothing is drawn and the camera moves to a fixed default position.
		if (trackList != null && trackList.size() > 1) {
			for (TrackPoint trackPoint : trackList) {
				route.add(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
			}

			map.addPolyline(route);

			// Fresh options for the live line, seeded below with the last stored point, so later
			// fixes do not redraw every stored point in each polyline.
			route = new PolylineOptions();
			route
				.color(0xff0000ff)
				.width(10.0f);

			final TrackPoint lastTrackPoint = trackList.get(trackList.size() - 1);
			route.add(new LatLng(lastTrackPoint.getLatitude(), lastTrackPoint.getLongitude()));

			// カメラを移動させて現在地を中心に移す
			final CameraUpdate cu = CameraUpdateFactory
				.newLatLngZoom(new LatLng(lastTrackPoint.getLatitude(), lastTrackPoint.getLongitude()), 14);
			map.moveCamera(cu);

		} else {
			final CameraUpdate cu = CameraUpdateFactory
				.newLatLngZoom(new LatLng(35.6730782, 139.7311611), 14);
			map.moveCamera(cu);
		}

		// ACCESS_FINE_LOCATIONが許可されている場合だけリクエストする。
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// GPS provider only, with updates at most every 3000 ms and 10 m of movement. Without
			// the permission no fixes arrive and only the stored track is shown.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, this);
		}
	}
}
