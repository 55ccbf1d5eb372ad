/*
 * Shows the result of a finished run: a RunRecord from the intent, its track points drawn as a
 * route on a Google map, its stats in text views, and a pace-over-time line chart. onCreate builds
 * the handler first, then loads the data, binds the views, attaches the map fragment and sets up
 * the chart. A background task compares the stored running distance with the thresholds in splits
 * and posts message 0 so the handler can show a rank-up dialog. Sharing captures the map snapshot
 * and the share layout as two bitmaps; each capture posts message 2, and the handler continues
 * only when both ready flags are set. saveShareImage then stacks the two images into a JPEG on the
 * executor and posts message 1, which opens CreateMomentActivity for result 1000.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import androidx.core.content.ContextCompat;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.running.RunLocationService;

import unnamed.NetworkUtils;
import unnamed.ColorRes;
import unnamed.AccountHelper;
import unnamed.DownloadItem;
import unnamed.ExerciseSummary;
import unnamed.FileUtils;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MedalParser;
import unnamed.RunRecord;
import unnamed.RunRecordStore;
import unnamed.StringResourceIds;
import unnamed.TrackPoint;
import unnamed.ViewIds;

/**
 * Serves as its own map callback and click listener: getMapAsync(this) in onCreate and
 * setOnClickListener(this) in bindViews route events back here.
 */
public class RunningResultActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Set by loadRunRecord before bindViews reads it; a missing intent extra is replaced by a
     * blank RunRecord, so it is not null after loading.
     */
    public RunRecord runRecord;
    /**
     * Created in onCreate before loadRunRecord, because the background level check and both share
     * captures post to it.
     */
    public ResultHandler resultHandler;
    public AccountHelper progressHelper;
    /**
     * Null until onMapReady runs; prepareShareBitmaps checks it to decide whether a map snapshot
     * is taken at all.
     */
    public GoogleMap googleMap;


    /**
     * Replaced in loadRunRecord by the store's points for the run; drawRoute and setupChart both
     * return early if it is null.
     */
    public ArrayList<TrackPoint> trackPoints = new ArrayList<>();
    /**
     * Written by the snapshot callback and read by saveShareImage on the executor, which recycles
     * it and sets it back to null.
     */
    public Bitmap mapSnapshot;
    /**
     * Paired with shareBitmapReady: message 2 saves the image only once both are true, and the
     * handler then clears both.
     */
    public boolean snapshotReady = false;
    public Bitmap shareLayoutBitmap;
    public boolean shareBitmapReady = false;

    /**
     * Thresholds read from preferences; the level check walks them in order and treats the last
     * entry as the highest.
     */
    public ArrayList<ExerciseSummary> splits;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000: {
                    Intent intent = new Intent(this, StartActivity.class);
                    intent.putExtra("str_tag", 2);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        drawRoute();
    }

    /**
     * Drawing waits for the map's loaded callback, so the polyline, the camera fit and the markers
     * are applied after the map has rendered.
     */
    public void drawRoute() {
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(Color.BLUE).width(10);
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                if (trackPoints == null)
                    return;
                int size = trackPoints.size();
                // A single point draws nothing. A line needs at least two points, and the bounds,
                // the camera move and both markers are skipped as well.
                if (size > 1) {
                    for (TrackPoint point : trackPoints) {
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        polylineOptions.add(latLng);
                        boundsBuilder.include(latLng);
                    }
                    googleMap.addPolyline(polylineOptions);
                    // Any exception from building the bounds or moving the camera is only printed,
                    // so the start and end markers are still added.
                    try {
                        LatLngBounds latLngBounds = boundsBuilder.build();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 30);
                        // setPadding takes left, top, right and bottom in pixels, so the route is
                        // framed above a 330 px bottom inset, on top of the 30 px margin given to
                        // newLatLngBounds.
                        googleMap.setPadding(60, 30, 60, 330);
                        googleMap.moveCamera(cameraUpdate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The start marker is an inflated layout turned into a bitmap; anchor 0.5/0.5
                    // centers the icon on the first point instead of placing its bottom edge
                    // there.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View startView = inflater.inflate(LayoutRes.marker_gray, null);
                    googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(captureView(startView))));

                    LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View endView = inflater1.inflate(LayoutRes.marker_red, null);
                    // The end marker uses the same centered anchor at the last point, index size -
                    // 1.
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(trackPoints.get(size - 1).getLatitude(), trackPoints.get(size - 1).getLongitude())).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(captureView(endView))));

                }
            }
        });
    }

    /**
     * Renders a detached view into a bitmap. The raw screen pixel counts carry no MeasureSpec mode
     * bits, so they act as UNSPECIFIED specs and the view takes its natural size. The bitmap is
     * sized from the measured size, not from the screen-sized layout bounds.
     */
    public final Bitmap captureView(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // A view inflated with a null parent has no layout params, so wrap-content params are set
        // before it is measured.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(dm.widthPixels, dm.heightPixels);
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Starts two independent captures after showing the progress UI. Each capture sets its own
     * flag and posts message 2. With no map, the snapshot flag is set at once and only the layout
     * capture's message can start the save.
     */
    public final void prepareShareBitmaps() {
        progressHelper.showProgress();
        final RelativeLayout shareLayout = (RelativeLayout) findViewById(ViewIds.run_share_layout);
        if (googleMap != null) {
            googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    mapSnapshot = bitmap;
                    snapshotReady = true;
                    resultHandler.sendEmptyMessage(2);
                }
            });
        } else {
            snapshotReady = true;
        }

        // Posting the capture to the layout's queue lets it run after layout, so getWidth and
        // getHeight return the laid-out size.
        shareLayout.post(new Runnable() {
            @Override
            public void run() {
                shareLayoutBitmap = Bitmap.createBitmap(shareLayout.getWidth(),
                        shareLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas viewCanvas = new Canvas(shareLayoutBitmap);
                // Shifting the canvas by the negative scroll offsets draws the content that is
                // currently scrolled into view at the bitmap's origin.
                viewCanvas.translate(-shareLayout.getScrollX(), -shareLayout.getScrollY());
                shareLayout.draw(viewCanvas);
                shareBitmapReady = true;

                resultHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Runs on the shared executor. It makes one bitmap as wide as the layout capture, with the map
     * snapshot on top and the layout capture below, and writes it as a JPEG. Example: a 1080x1500
     * capture and a 1080x608 snapshot give a 1080x2108 image, with the map in rows 0 to 608 and
     * the layout in rows 608 to 2108.
     */
    public final void saveShareImage() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                DownloadItem item = null;
                try {
                    int mapHeight = mapSnapshot != null ? mapSnapshot.getHeight() : 0;
                    // Without a snapshot mapHeight is 0, so the image is just the layout capture.
                    bitmap = Bitmap.createBitmap(shareLayoutBitmap.getWidth(), mapHeight + shareLayoutBitmap.getHeight(), shareLayoutBitmap.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    if (mapSnapshot != null) {
                        // A null source rect draws the whole snapshot, scaled into the layout
                        // capture's width at the snapshot's own height.
                        Rect topRect = new Rect(0, 0, shareLayoutBitmap.getWidth(), mapHeight);
                        canvas.drawBitmap(mapSnapshot, null, topRect, null);
                    }
                    Rect bottomRect = new Rect(0, mapHeight, shareLayoutBitmap.getWidth(), mapHeight + shareLayoutBitmap.getHeight());
                    canvas.drawBitmap(shareLayoutBitmap, null, bottomRect, null);

                    item = new DownloadItem();
                    item.type = 3;
                    // The name carries the current time in milliseconds, so each save gets its own
                    // file name.
                    item.splitName("run_share_" + System.currentTimeMillis() + ".jpg");
                    item.localPath = FileUtils.getImageDir() + item.getFullName();
                    File f = new File(item.localPath);
                    // If the directory cannot be created, the method logs and returns. The finally
                    // block still runs and posts message 1.
                    if (!f.getParentFile().exists()) {
                        if (!f.getParentFile().mkdirs()) {
                            Logger.error("RunningResultActivity", "#handleBitmap mkdirs failed!");
                            return;
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(f);
                    // The inner finally closes the stream even if compress throws; quality 90 is
                    // the JPEG setting.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // All three bitmaps are recycled and the fields set to null, so the next share
                    // starts from new captures. msg.obj is null only when a failure happens before
                    // the DownloadItem is created; the handler then only dismisses the progress
                    // UI.
                    if (bitmap != null)
                        bitmap.recycle();
                    if (mapSnapshot != null) {
                        mapSnapshot.recycle();
                        mapSnapshot = null;
                    }

                    if (shareLayoutBitmap != null) {
                        shareLayoutBitmap.recycle();
                        shareLayoutBitmap = null;
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = item;
                    resultHandler.sendMessage(msg);
                }

            }
        });
    }


    /**
     * Loads the record from the "runrecord" extra, its track points by runId, and the thresholds.
     * If any thresholds exist, a background task finds the user's level and posts it as message 0.
     */
    public final void loadRunRecord() {
        runRecord = (RunRecord) getIntent().getSerializableExtra("runrecord");
        if (runRecord == null) {
            runRecord = new RunRecord();
        }
        trackPoints = RunRecordStore.getInstance(getBaseContext()).getTrackPoints(runRecord.runId);
        splits = app.preferences.getRunningLevels();

        if (splits.size() != 0) {
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Locks the RunLocationService class object, so this read is serialized with
                    // any code that locks the same object.
                    synchronized (RunLocationService.class) {
                        // The stored distance is scaled by 1000 and truncated to int; each
                        // threshold's reps is scaled the same way below. Example: 12.0 becomes
                        // 12000.
                        int goalMs = (int) (app.dataStore.getRunningDistance(app.userProfile.userId) * 1000);
                        // At or beyond the last threshold, the level is splits.size().
                        if (goalMs >= splits.get(splits.size() - 1).reps * 1000) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = splits.size();
                            resultHandler.sendMessage(msg);
                            return;
                        }

                        // The level is the index of the first threshold strictly above the
                        // distance. Example: reps 5, 10, 21 and distance 12 give 12000, which is
                        // not below 5000 or 10000 but is below 21000, so arg1 is 2. A distance
                        // exactly equal to a threshold counts as passed.
                        for (int i = 0; i != splits.size(); i++) {
                            if (goalMs < splits.get(i).reps * 1000) {

                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.arg1 = i;
                                resultHandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                }
            });

        }


    }

    public final void bindViews() {
        LinearLayout mapContainer = (LinearLayout) findViewById(ViewIds.map_container);
        ViewGroup.LayoutParams layoutParams = mapContainer.getLayoutParams();
        // The map area is sized to 16:9 from the screen width, with integer division: 1080 gives
        // 9720 / 16 = 607.
        layoutParams.height = NetworkUtils.getScreenWidth(this) * 9 / 16;
        mapContainer.setLayoutParams(layoutParams);

        findViewById(ViewIds.run_share).setOnClickListener(this);

        TextView runningDistance = (TextView) findViewById(ViewIds.running_distance);
        TextView runningDistanceDes = (TextView) findViewById(ViewIds.running_distance_des);
        TextView runningPace = (TextView) findViewById(ViewIds.running_pace);
        TextView runningPaceDes = (TextView) findViewById(ViewIds.running_pace_des);
        TextView runningTime = (TextView) findViewById(ViewIds.running_time);
        TextView runningTimeDes = (TextView) findViewById(ViewIds.running_time_des);
        TextView runningCalorie = (TextView) findViewById(ViewIds.running_calorie);
        TextView runningCalorieDes = (TextView) findViewById(ViewIds.running_calorie_des);

        runningCalorie.setText(getString(StringResourceIds.Running_kcal_format, runRecord.calorie));
        runningCalorieDes.setText(StringResourceIds.Running_kcal_des);

        runningDistance.setText(getString(StringResourceIds.Running_distance_format, runRecord.distance));

        runningPace.setText(runRecord.pace);

        int duration = (int) runRecord.timeIntervalSinceStart;
        // The elapsed seconds are split into h, mm and ss. Example: 3725 gives 1, 2, 5.
        runningTime.setText(getString(StringResourceIds.Running_time_hmmss_format, duration / 3600, (duration % 3600) / 60, duration % 60));

        // goal type: 0 distance, 1 time, 2 pace, 3 none
        switch (runRecord.missionType) {
            case 0:
                // A distance goal shows the goal value in the distance label; the other two labels
                // use their plain texts.
                runningDistanceDes.setText(getString(StringResourceIds.Running_distance_format_with_goal, runRecord.missionValue));
                runningPaceDes.setText(StringResourceIds.Running_pace_des);
                runningTimeDes.setText(StringResourceIds.Running_time_des);
                break;
            case 1:
                // A time goal is truncated to whole seconds and split like the elapsed time: 1800
                // gives 0, 30, 0. missionValue is raised to at least 1 only after the label is
                // built, so the label shows the original value, while the record later passed to
                // CreateMomentActivity carries the raised one.
                long goal = (long) runRecord.missionValue;
                runningDistanceDes.setText(StringResourceIds.Running_distance_des);
                runningPaceDes.setText(StringResourceIds.Running_pace_des);
                runningTimeDes.setText(getString(StringResourceIds.Running_time_format_with_goal, goal / 3600, goal % 3600 / 60, goal % 60));
                if (runRecord.missionValue < 1) {
                    runRecord.missionValue = 1;
                }
                break;
            case 2:
                runningDistanceDes.setText(StringResourceIds.Running_distance_des);
                // A pace goal in seconds is shown as minutes and seconds: 330 gives 5 and 30.
                runningPaceDes.setText(getString(StringResourceIds.Running_pace_format_with_goal, (int) (runRecord.missionValue / 60), (int) (runRecord.missionValue % 60)));
                runningTimeDes.setText(StringResourceIds.Running_time_des);
                break;
            // No goal uses all plain labels. With no default branch, any other missionType leaves
            // the labels as the layout defines them.
            case 3:
                runningDistanceDes.setText(StringResourceIds.Running_distance_des);
                runningPaceDes.setText(StringResourceIds.Running_pace_des);
                runningTimeDes.setText(StringResourceIds.Running_time_des);
                break;
        }
    }

    /**
     * Plots one point per track sample, with the sample time on x and pace / 60 on y. Example: a
     * pace of 330 plots at 5.5. Samples with pace 0 are skipped, and nothing is set up unless
     * there are at least two points.
     */
    public final void setupChart() {
        List<Entry> yValues = new ArrayList<>();
        LineChart paceChart = (LineChart) findViewById(ViewIds.run_result_chart);

        if (trackPoints == null)
            return;

        if (trackPoints.size() > 1) {
            for (TrackPoint trackPoint : trackPoints) {
                if (trackPoint.getPace() == 0.0f)
                    continue;
                Entry chartEntry = new Entry(trackPoint.getTime(), trackPoint.getPace() / 60);
                yValues.add(chartEntry);
            }

            LineDataSet set1 = new LineDataSet(yValues, getString(StringResourceIds.Running_goal_detail_pace));
            set1.setDrawValues(false);
            set1.setDrawCircleHole(false);
            // Point circles are drawn only when there are at most 10 entries.
            if (yValues.size() > 10) {
                set1.setDrawCircles(false);
            }
            set1.setLineWidth(1f);
            set1.setDrawFilled(false);
            set1.setHighlightEnabled(false);
            // Filling is turned off above, so this drawable has no visible effect unless filling
            // is enabled.
            set1.setFillDrawable(ContextCompat.getDrawable(getBaseContext(), ColorRes.chart_fill_color));
            LineData data = new LineData(set1);
            paceChart.setData(data);
            XAxis xAxis = paceChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAxisMinimum(0f);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setGranularityEnabled(true);
            xAxis.setGranularity(1f);
            xAxis.setAxisLineWidth(1f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Values below 3600 are shown as m:ss and larger ones as h:mm:ss. Example:
                    // 4000 gives 1, 6, 40.
                    int curTime = (int) value;
                    if (value < 3600) {
                        return getString(StringResourceIds.Running_time_mss_format, curTime / 60, curTime % 60);
                    } else {
                        return getString(StringResourceIds.Running_time_hmmss_format, curTime / 3600, curTime % 3600 / 60, curTime % 60);
                    }
                }
            });


            AxisBase axisLeft = paceChart.getAxisLeft();
            axisLeft.setAxisMinimum(0f);
            axisLeft.setDrawAxisLine(false);
            axisLeft.setDrawAxisLine(false);
            axisLeft.enableGridDashedLine(10f, 10f, 0f);
            axisLeft.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Zero is shown as a fixed string. Other values give whole minutes from the
                    // integer part and seconds from the fraction: 5.5 gives 5 and 30.
                    if (value == 0) {
                        return "00'00\"";
                    } else {
                        int curPace = (int) value;
                        int s = (int) (value * 60 % 60);
                        return getString(StringResourceIds.Running_pace_format, curPace, s);
                    }
                }
            });

            // The right axis is disabled, so only the left axis shows pace labels.
            YAxis axisRight = paceChart.getAxisRight();
            axisRight.setEnabled(false);
            axisRight.setDrawAxisLine(false);
            axisRight.setDrawLabels(false);

            // Touch is disabled, so the chart is static and cannot be zoomed or dragged.
            paceChart.setTouchEnabled(false);
            paceChart.getDescription().setEnabled(false);
            paceChart.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_running_result);
        progressHelper = new AccountHelper(this);
        resultHandler = new ResultHandler(this);
        loadRunRecord();
        bindViews();

        MapFragment mapFragment = new MapFragment();

        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ViewIds.map_container, mapFragment);
        ft.commit();
        mapFragment.getMapAsync(this);

        setupChart();

        // If hasFlag reports 512L absent from the user's medal value, a dialog is shown at once
        // and MedalParser.unlockMedal runs on the executor.
        if (!NetworkUtils.hasFlag(app.userProfile.medal, 512L)) {
            progressHelper.showRankUpDialog(0, 512L);
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    MedalParser.unlockMedal(app, 512L);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // The event is logged after the default back handling, which finishes the activity.
        super.onBackPressed();
        app.sessionTracker.trackEvent("running", "running noshare");
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep the activity
     * alive; messages that arrive after it is collected are ignored. Built in onCreate with no
     * Looper argument, it runs on the main thread, so background tasks post here to touch the UI.
     */
    public static class ResultHandler extends Handler {
        public WeakReference activityRef;

        public ResultHandler(RunningResultActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first and calls handleMessage, which is not overridden;
            // the switch below does the real work.
            super.dispatchMessage(msg);
            RunningResultActivity activity = (RunningResultActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // 加载完成
                    case 0:
                        // A rank-up dialog appears only when the computed level is above the
                        // stored runningLevel; the distance progress update runs either way.
                        if (msg.arg1 > activity.app.userProfile.runningLevel) {
                            activity.progressHelper.showRankUpDialog(2, msg.arg1);
                        }

                        activity.app.updateDistanceProgress(activity.app.dataStore.getRunningDistance(activity.app.userProfile.userId));
                        break;
                    case 2:
                        // Each of the two captures posts message 2. The first finds only one flag
                        // set and does nothing; the second finds both, clears them and starts the
                        // save, so the image is saved only once.
                        if (activity.snapshotReady && activity.shareBitmapReady) {
                            activity.snapshotReady = false;
                            activity.shareBitmapReady = false;
                            activity.saveShareImage();
                        }

                        break;

                    case 1:
                        // Closes the progress UI. When an image item is present, it opens the
                        // moment screen with the record and the item under request 1000, which
                        // onActivityResult handles.
                        activity.progressHelper.dismissAll();
                        DownloadItem d = (DownloadItem) msg.obj;
                        if (d != null) {
                            Intent intent = new Intent(activity, CreateMomentActivity.class);
                            intent.putExtra("str_from", 2);
                            intent.putExtra("str_data", activity.runRecord);
                            intent.putExtra("str_run_image", d);
                            activity.startActivityForResult(intent, 1000);
                        }
                        break;

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.run_share) {
            // A userId of -1 sends the user to UserEntryActivity with str_type 2 instead of
            // sharing; otherwise the captures start and the share event is logged.
            if (app.userProfile.userId == -1) {
                Intent intent = new Intent(this, UserEntryActivity.class);
                intent.putExtra("str_type", 2);
                startActivity(intent);
            } else {
                prepareShareBitmaps();
                app.sessionTracker.trackEvent("running", "running gotoshare");
            }
        }
    }
}
