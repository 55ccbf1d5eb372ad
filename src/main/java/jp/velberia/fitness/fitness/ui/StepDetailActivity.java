/*
 * Shows the user's daily step history from Google Fit as a bar chart, plus a summary of one day's
 * steps, distance and calories against a step goal. On creation it builds the views and subscribes
 * to cumulative step recording, and it reads the step-delta history only after the subscription
 * succeeds. The read result is totalled per calendar day on a background executor, stored in
 * pendingRecords, and handed to the main thread through StepDetailHandler, which rebuilds
 * dayDataArray and the chart. A content observer on the shared step key makes the handler close
 * the screen when Fitness permissions are missing.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.StepProgressView;

import unnamed.NetworkUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import unnamed.ColorRes;
import unnamed.DatabaseManager;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import unnamed.LabelTables;
import unnamed.LayoutRes;
import com.github.mikephil.charting.components.LimitLine;
import unnamed.Logger;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import unnamed.StepCalculator;
import unnamed.StringResourceIds;
import unnamed.ViewIds;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

/**
 * 歩数の詳細表示
 */
public class StepDetailActivity extends BaseActivity implements OnChartValueSelectedListener, View.OnClickListener {
    /**
     * Delivers messages on the thread whose looper it was created on, which is the main thread
     * here because onCreate builds it. Message 0 applies finished aggregation, and message 1
     * reacts to a data-change signal.
     */
    public static class StepDetailHandler extends Handler {
        /**
         * Held weakly so that a message still queued after the activity is gone does not keep the
         * activity in memory; such messages are dropped.
         */
        public WeakReference activityRef;

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            final StepDetailActivity activity = (StepDetailActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // 非同期で集計完了したデータをあてはめる
                case 0:
                    // The summary shows today's entry, key 0. If today has no entry,
                    // updateSummaryView shows zeros.
                    activity.refreshChart(activity.pendingRecords);
                    activity.updateSummaryView((StepCalculator) activity.dayDataArray.get(0),
                            System.currentTimeMillis());
                    // Releases the list once refreshChart has copied its records into
                    // dayDataArray.
                    activity.pendingRecords = null;
                    break;
                // データが変更されたとき
                case 1:
                    if (!NetworkUtils.hasFitnessPermissions(activity)) {
                        // パーミッションが無い場合は終了する
                        activity.finish();
                    }
                    break;
                default:
                    break;
            }
        }

        public StepDetailHandler(StepDetailActivity activity) {
            activityRef = new WeakReference(activity);
        }
    }

    public TextView stepDataText;
    public TextView stepTimeText;
    public TextView aimText;
    public TextView distanceText;
    public TextView calorieText;

    public StepProgressView progressView;

    public BarChart barChart;

    /**
     * Daily goal. After onCreate it is never zero, because a zero profile goal falls back to 6000.
     */
    public int aimSteps = 0;
    public StepDetailHandler handler;

    // 今日からの日数をキーとした日ごとのデータ
    public SparseArray dayDataArray;
    /**
     * Written by the aggregation task on the executor and read by the handler on the main thread;
     * it is null between updates.
     */
    public ArrayList pendingRecords;
    /**
     * Formats month and day for both the summary date and the past-day axis labels.
     */
    public SimpleDateFormat dateFormat;


    @Override
    public void onNothingSelected() {
        // With no bar selected, the summary falls back to today, key 0, or to zeros when today has
        // no data.
        final StepCalculator m = (StepCalculator) dayDataArray.get(0);
        updateSummaryView(m, System.currentTimeMillis());
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The bar's x value is its day key in dayDataArray, so this looks up the bar's own record
        // and shows that record's date.
        final StepCalculator m = (StepCalculator) dayDataArray.get((int) e.getX());
        updateSummaryView(m, m.date);
    }


    /**
     * 目標ラインを表示する
     */
    public final void drawAimLine(int aim) {
        // Old limit lines are removed first so that repeated calls, such as after the goal
        // changes, leave a single goal line.
        barChart.getAxisLeft().removeAllLimitLines();
        final LimitLine ll = new LimitLine(aim, getString(StringResourceIds.step_graph_aim));
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setLineColor(getResources().getColor(ColorRes.colorPrimary));
        ll.setLineWidth(2f);
        ll.setTextColor(getResources().getColor(ColorRes.colorPrimary));
        ll.setTextSize(10f);
        barChart.getAxisLeft().addLimitLine(ll);
    }

    // 渡されたデータセットを集計して日付ごとの一覧にする
    public final void aggregateDataSets(final List dataSets) {
        // 集計は別スレッドで行う
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Maps each local-midnight timestamp to its step total. For example, points of 300
                // steps at 08:00 and 500 steps at 19:30 on the same day end up as one entry of
                // 800.
                final LongSparseArray dayMap = new LongSparseArray();
                final Calendar tmpCal = Calendar.getInstance();

                for (Object obj : dataSets) {
                    Iterator it = ((DataSet) obj).getDataPoints().iterator();
                    while (it.hasNext()) {
                        DataPoint dp = (DataPoint) it.next();
                        // その日の0:00で集計したいので日時は切り捨て
                        tmpCal.setTimeInMillis(dp.getStartTime(TimeUnit.MILLISECONDS));
                        tmpCal.set(Calendar.HOUR_OF_DAY, 0);
                        tmpCal.set(Calendar.MINUTE, 0);
                        tmpCal.set(Calendar.SECOND, 0);
                        tmpCal.set(Calendar.MILLISECOND, 0);
                        long date = tmpCal.getTimeInMillis();

                        // Only the steps field is read, which matches the step-count delta type
                        // requested in readHistory.
                        int steps = dp.getValue(Field.FIELD_STEPS).asInt();
                        if (dayMap.get(date) != null) {
                            steps += (int) dayMap.get(date);
                        }
                        dayMap.put(date, steps);
                    }
                }

                // LongSparseArray keeps its keys in ascending order, so records are added oldest
                // day first.
                pendingRecords = new ArrayList<>();
                for (int i = 0; i != dayMap.size(); i++) {
                    long key = dayMap.keyAt(i);
                    // Each day's total is combined with the profile's height, weight and gender to
                    // build the record that later supplies steps, distance and calories.
                    final StepCalculator m = new StepCalculator((int) dayMap.get(key),
                            app.userProfile.height,
                            app.userProfile.weight,
                            app.userProfile.gender);
                    m.date = key;
                    pendingRecords.add(m);
                }

                // Posting to the handler moves the chart update onto the main thread, where the
                // views can be touched.
                handler.sendEmptyMessage(0);
            }
        });
    }


    /**
     * グラフの設定
     */
    public final void setupChart() {
        XAxis xAxis = barChart.getXAxis();
        xAxis.setAxisLineWidth(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setAvoidFirstLastClipping(false);
        // X values are day offsets from today, so a maximum of 2 leaves room to the right of
        // today's bar at 0.
        xAxis.setAxisMaximum(2f);
        xAxis.setTextSize(10f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // 0 is labelled as today, positive offsets get no label, and a negative offset
                // such as -3 is shown as the month and day three days ago.
                if (value == 0f) {
                    return getString(StringResourceIds.today);
                } else if (value > 0f) {
                    return "";
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DATE, (int) value);
                    final Date date = calendar.getTime();
                    return dateFormat.format(date);
                }
            }
        });

        AxisBase leftAxis = barChart.getAxisLeft();
        YAxis rightAxis = barChart.getAxisRight();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        // Bars start from zero; the top of the axis is set on each refresh in refreshChart.
        leftAxis.setAxisMinimum(0f);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setEnabled(false);

        barChart.animateY(300);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setHighlightPerDragEnabled(false);
        // Only taps select a bar, and a selection drives the summary through onValueSelected.
        barChart.setHighlightPerTapEnabled(true);

        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setEnabled(false);

        barChart.setOnChartValueSelectedListener(this);
    }

    public final void setupViews() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = findViewById(ViewIds.title_text);
        titleText.setText(StringResourceIds.step_title);

        int windowWidth = NetworkUtils.getScreenWidth(this);

        RelativeLayout dataLayout = findViewById(ViewIds.data_layout);
        ViewGroup.LayoutParams params = dataLayout.getLayoutParams();
        // The summary block is three quarters of the screen width tall and the chart is half of
        // it, for example 810 and 540 pixels on a 1080-pixel-wide screen.
        params.height = windowWidth * 3 / 4;
        dataLayout.setLayoutParams(params);

        stepDataText = findViewById(ViewIds.step_data);
        stepTimeText = findViewById(ViewIds.step_time);
        aimText = findViewById(ViewIds.step_aim);
        distanceText = findViewById(ViewIds.step_distance);
        calorieText = findViewById(ViewIds.step_calorie);

        progressView = findViewById(ViewIds.step_progress_view);
        int aim = app.userProfile.aimStep;
        // A zero profile goal means none is set, so 6000 is used; onCreate and onActivityResult
        // apply the same fallback.
        if (aim == 0) {
            aim = 6000;
        }
        aimSteps = aim;
        progressView.setMaxAndAnimate(aimSteps, true);

        final LinearLayout aimLayout = findViewById(ViewIds.step_aim_layout);

        barChart = findViewById(ViewIds.graph);
        params = barChart.getLayoutParams();
        params.height = windowWidth / 2;
        barChart.setLayoutParams(params);
        setupChart();

        aimLayout.setOnClickListener(this);
        aimText.setText(getString(StringResourceIds.step_aim_entry,
                LabelTables.formatWithCommas(aimSteps)));
    }

    /**
     * GoogleFitの歩数履歴を読み取り
     */
    public final void readHistory() {
        // The read starts at local midnight of a fixed calendar date and ends at the current time,
        // so every step-delta record in that span is requested in one read.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2011);
        cal.set(Calendar.MONTH, Calendar.JULY);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        DataReadRequest readRequest =
                new DataReadRequest.Builder()
                        .setTimeRange(cal.getTimeInMillis(), System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                        .read(DataType.TYPE_STEP_COUNT_DELTA)
                        .build();

        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                    @Override
                    public void onSuccess(DataReadResponse dataReadResult) {
                        // Aggregation runs off the main thread. A failed read is only printed, and
                        // the chart is left as it is.
                        aggregateDataSets(dataReadResult.getDataSets());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * ステップの購読を開始
     */
    public final void subscribeSteps() {
        // The cumulative step subscription comes first, and history is read only when it succeeds;
        // a failed subscription leaves the chart without data.
        Fitness.getRecordingClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Logger.log("StepDetailActivity", "Successfully subscribed!");
                                    readHistory();
                                } else if (task.getException() != null) {
                                    task.getException().printStackTrace();
                                }
                            }
                        });
    }

    /**
     * 特定日のデータから表示用数値を更新する
     */
    public final void updateSummaryView(StepCalculator m, long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);

        stepTimeText.setText(dateFormat.format(calendar.getTime()));
        // A null record, meaning a day with no data, shows zero steps, distance and calories and
        // an empty progress bar.
        if (m == null) {
            stepDataText.setText("0");
            distanceText.setText("0.00");
            calorieText.setText("0");
            progressView.setProgress(0);
        } else {
            stepDataText.setText(LabelTables.formatWithCommas(m.steps));
            distanceText.setText(String.format("%.2f", m.distance));
            calorieText.setText(String.valueOf(m.calorie));
            progressView.setProgress(m.steps);
        }
    }

    /**
     * 歩数データをグラフにする
     */
    public void refreshChart(ArrayList list) {
        // A null list keeps the current dayDataArray, which lets the goal-change path recolour and
        // rescale the same data.
        if (list != null) {
            dayDataArray.clear();
            for (Object obj : list) {
                final StepCalculator m = (StepCalculator) obj;
                // Keys are day offsets from today, the same x values the axis formatter labels.
                int distance = NetworkUtils.calculateDateDifference(0, m.date);
                dayDataArray.put(distance, m);
            }
        }

        barChart.clear();
        ArrayList overEntries = new ArrayList();
        ArrayList notEntries = new ArrayList();
        int maxSteps = 0;
        for (int i = 0; i != dayDataArray.size(); i++) {
            int day = dayDataArray.keyAt(i);
            StepCalculator m = (StepCalculator) dayDataArray.get(day);
            // Days at or above the goal go into the first data set and the rest into the second,
            // and each set has its own colour.
            if (m.steps >= aimSteps) {
                overEntries.add(new BarEntry(day, m.steps));
            } else {
                notEntries.add(new BarEntry(day, m.steps));
            }

            if (m.steps > maxSteps) {
                maxSteps = m.steps;
            }
        }
        // 目標ラインとデータのうち大きい方+20%を用いる
        int graphSteps = aimSteps < maxSteps ? maxSteps * 6 / 5 : aimSteps * 6 / 5;
        // With a goal of 6000 and a best day of 8000 the axis top is 8000 * 6 / 5 = 9600. If the
        // best day were 5000, the goal would win and the top would be 7200.
        barChart.getAxisLeft().setAxisMaximum(graphSteps);

        drawAimLine(aimSteps);

        // When chart data already exists, the two sets are updated in place. Index 0 must stay the
        // over-goal set and index 1 the under-goal set, matching the order in which they are added
        // below.
        if (barChart.getData() != null &&
                ((BarData) barChart.getData()).getDataSetCount() > 0) {
            ((BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(0)).setValues(overEntries);
            ((BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(1)).setValues(notEntries);
            ((BarData) barChart.getData()).notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            ArrayList sets = new ArrayList();
            BarDataSet over = new BarDataSet(overEntries, StepDetailActivity.class.getSimpleName());
            over.setDrawValues(false);
            over.setColor(getResources().getColor(ColorRes.step_aim_over));
            over.setHighLightColor(getResources().getColor(ColorRes.colorPrimary));
            sets.add(over);

            BarDataSet not = new BarDataSet(notEntries, StepDetailActivity.class.getSimpleName());
            not.setDrawValues(false);
            not.setColor(getResources().getColor(ColorRes.step_aim_not));
            not.setHighLightColor(getResources().getColor(ColorRes.colorPrimary));
            sets.add(not);

            BarData data = new BarData(sets);
            data.setDrawValues(false);
            data.setHighlightEnabled(true);
            data.setBarWidth(0.7f);

            // X軸の最小値を設定する
            if (dayDataArray.size() > 0) {
                // keyAt(0) is the smallest key, the earliest day, so the axis starts five and a
                // half days before it. For example, an earliest key of -30 gives a minimum of
                // -35.5.
                barChart.getXAxis().setAxisMinimum(dayDataArray.keyAt(0) - 5.5f);
            } else {
                barChart.getXAxis().setAxisMinimum(-5.5f);
            }

            // Fixes the visible window at eight x units, so longer histories are scrolled through
            // rather than all shown at once.
            barChart.setVisibleXRange(8.0f, 8.0f);
            barChart.setData(data);

            // 今日のデータがある場合
            if (dayDataArray.indexOfKey(0) >= 0) {
                barChart.highlightValue(0f, 0);
            }
            barChart.invalidate();
        }
        barChart.moveViewToX(-1f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 目標ページから戻ってきたとき
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            // Request 1000 is the goal screen opened from onClick. On OK the goal is reread from
            // the profile and the chart is redrawn from the existing day data.
            int aim = app.userProfile.aimStep;
            if (aim == 0) {
                aim = 6000;
            }
            aimSteps = aim;
            progressView.setMaxAndAnimate(aimSteps, true);
            aimText.setText(getString(StringResourceIds.step_aim_entry,
                    LabelTables.formatWithCommas(aimSteps)));
            refreshChart(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.step_aim_layout) {
            Intent intent = new Intent(this, AimActivity.class);
            intent.putExtra("str_type", 1);
            startActivityForResult(intent, 1000);
            app.sessionTracker.trackEvent("step", "step aim clicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_step_detail);

        // The handler must exist before subscribeSteps, because the aggregation that follows posts
        // to it; creating it here also binds it to the main thread.
        handler = new StepDetailHandler(this);

        // Both must exist before any data arrives, because refreshChart, the summary and the axis
        // labels use them.
        dayDataArray = new SparseArray();
        dateFormat = new SimpleDateFormat("MM/dd");

        int aim = app.userProfile.aimStep;
        if (aim == 0) {
            aim = 6000;
        }
        aimSteps = aim;
        setupViews();
        subscribeSteps();

        // StepCountActivity signals this same key after permission is granted, and each change
        // makes the handler check permissions again.
        DatabaseManager.registerObserver("dummy_google_fit_step", historyObserver);

    }

    /**
     * Built without a handler, so onChange can arrive off the main thread. It only posts message
     * 1, so the permission check and finish run on the main thread.
     */
    public ContentObserver historyObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate so that change signals stop reaching this
        // closed screen.
        DatabaseManager.unregisterObserver(historyObserver);
    }

}
