/*
 * Draws one bar per day, week or month for a list of activity items, and reports the totals of a
 * tapped bar to a SelectListener. addBarEntries groups items by the integer period offset from
 * NetworkUtils.calculateDateDifference, so 0 is the current period and negative keys are earlier
 * ones. It stores the running totals in entryMap and builds the bars from it. The selection
 * callback reads entryMap again by the bar's x, so the map must stay in step with the drawn
 * entries. refreshChart clears the chart and the map, runs setupChart, then addBarEntries;
 * setDataSelect must be called before any bar can be selected or highlighted.
 */
package jp.velberia.fitness.fitness.lib.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.BarChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import unnamed.ColorRes;
import unnamed.ActivityItem;
import unnamed.NetworkUtils;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import unnamed.SegmentSummary;
import unnamed.StringResourceIds;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

/**
 * ####################
 * グラフに表示するデータを定義する
 * ####################
 *
 * このグラフは、MPChartsライブラリを利用する
 *
 */

public class NewBarChart extends BarChart {

	/**
	 * Rebuilt from entryMap on every addBarEntries call, in ascending key order, and handed to the
	 * bar data set as its values.
	 */
	public ArrayList<BarEntry> entries;

	/**
	 * Called from the chart's value-selected listener without a null check, so it has to be set
	 * before the user taps a bar or today's bar is highlighted.
	 */
	public SelectListener dataSelectListener;

	/**
	 * 棒を選択されたら、処理を振り分けるためのインターフェイス
 	 */
	public interface SelectListener{
		/**
		 * count is the number of items in the bar's period, duration the summed item durations
		 * (also the bar height) and kcal the summed calories.
		 */
		void onSelected(int count,int duration,float kcal);
		void onUnselected();
	}

	/**
	 * Period offset to aggregated summary; SparseArray keeps keys sorted, so keyAt(0) is the
	 * oldest period.
	 */
	public SparseArray<SegmentSummary> entryMap;

	public NewBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.entries = new ArrayList<>();
		// データ設定管理用
		this.entryMap = new SparseArray<>();

	}

	/**
	 * ####################
	 * X軸を表示の方法に合わせて設定する
	 * ####################
	 * @param detailMode 表示の方法
	 */
	private void setXAxis(int detailMode) {

		switch (detailMode) {
			case 0:// 日の場合
				// spaceMax becomes the axis maximum, leaving two units of empty space to the right
				// of today's bar at x = 0.
				this.configureXAxis(0, -120, 2);
				break;
			case 1:// 週の場合
				this.configureXAxis(1, -110, 1.5f);
				break;
			case 2:// 月の場合
				this.configureXAxis(2, -100, 2);
				break;
			case 3:
				// Mode 3 has no format of its own and falls back to the day layout through
				// setDefaultXAxis.
				this.setDefaultXAxis();
				return;
		}
	}

	/**
	 * デフォルトの日で表示
	 */
	public void setupDefault() {
		setupChart(0);
	}

	/**
	 * チャートをセットアップする関数
	 * @param detailMode 表示の方法
	 */
	public void setupChart(int detailMode) {
		setXAxis(detailMode);

		this.configureYAxes();

		// グラフアニメーション
		this.animateY(300);
		// スケール変更を禁止する
		this.setScaleEnabled(false);
		this.setPinchZoom(false);
		// 領域ダブルタップで拡大禁止
		this.setDoubleTapToZoomEnabled(false);
		// 指の横スライドでハイライトを変更する動作を禁止
		this.setHighlightPerDragEnabled(false);
		// 値選択のハイライトを有効にする
		this.setHighlightPerTapEnabled(true);
		// 凡例を消す
		this.getLegend().setEnabled(false);
		// ラベル表示禁止
		this.getDescription().setEnabled(false);
		// Entry表示最大数
		this.setVisibleXRangeMaximum(5);

		// Scrolls the viewport so its left edge is at x = -1.
		this.moveViewToX(-1.0f);

		this.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {

				// Bar x values are the integer period keys, so the cast finds the summary that
				// addBarEntries stored for this bar.
				SegmentSummary data = entryMap.get((int) e.getX());
				dataSelectListener.onSelected(data.count, data.sum, data.total);
			}

			@Override
			public void onNothingSelected() {
				dataSelectListener.onUnselected();
			}
		});
	}

	/**
	 * ####################
	 * チャート画面更新する
	 * ####################
	 *
	 * @param mode 表示の方法
	 * @param list　データ配列
	 */
	public void refreshChart(int mode, ArrayList list) {
		// Clearing entryMap is required because addBarEntries adds onto existing keys; without it
		// each refresh would double the totals. clear() drops the chart data, so addBarEntries
		// takes its branch that builds a new data set, axis minimum and highlight.
		this.removeAllViews();
		this.clear();
		this.entryMap.clear();

		this.setupChart(mode);
		this.addBarEntries(mode, list);
	}

	/**
	 * ####################
	 * XAxis初期表示するメソッド
	 * ####################
	 */
	public final void setDefaultXAxis() {
		setXAxis(0);
	}

	/**
	 * ###################
	 * XAxisを設定する
	 * ###################
	 */
	public final void configureXAxis(int type, final int max, float spaceMax) {
		XAxis xAxis = this.getXAxis();
		xAxis.setAxisLineWidth(1f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setGranularityEnabled(true);
		xAxis.setGranularity(1f);
		xAxis.setAvoidFirstLastClipping(false);
		// Only whole x values get labels because granularity is 1, and each formatter below turns
		// an offset into text.
		xAxis.setAxisMaximum(spaceMax);

		switch (type) {
			case 0:
				xAxis.setTextSize(10f);
				xAxis.setValueFormatter(new IAxisValueFormatter() {
					SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd");

					@Override
					public String getFormattedValue(float value, AxisBase axis) {
						// x = 0 is the current period and shows a localized word. Positive offsets
						// are future periods and get an empty label.
						if (value == 0f) {
							return getContext().getString(StringResourceIds.today);
						}
						if (value > 0f) {
							return "";
						}
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(System.currentTimeMillis());
						// Moves back by the offset in days, e.g. -3 labels the bar three days
						// before today as MM/dd.
						c.add(Calendar.DATE, (int) value);
						return dayFormat.format(c.getTime());
					}
				});
				break;

			case 1:
				xAxis.setTextSize(8f);
				xAxis.setValueFormatter(new IAxisValueFormatter() {
					SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd");

					@Override
					public String getFormattedValue(float value, AxisBase axis) {
						if (value == 0f) {
							return getContext().getString(StringResourceIds.this_week);
						}
						if (value > 0f) {
							return "";
						}
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(System.currentTimeMillis());
						// The label spans the locale's first day of the week to the sixth day after
						// it, the week that calculateDateDifference counts, reached by going back
						// value weeks. For example, -1 gives last week as "MM/dd-MM/dd".
						c.add(Calendar.WEEK_OF_YEAR, (int) value);
						c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
						StringBuilder builder = new StringBuilder();
						builder.append(dayFormat.format(c.getTime()));

						c.add(Calendar.DATE, 6);
						builder.append("-");
						builder.append(dayFormat.format(c.getTime()));
						return builder.toString();
					}
				});
				break;

			case 2:
				xAxis.setTextSize(10f);
				xAxis.setValueFormatter(new IAxisValueFormatter() {
					SimpleDateFormat monthFormat;

					@Override
					public String getFormattedValue(float value, AxisBase axis) {
						if (value == 0f) {
							return getContext().getString(StringResourceIds.this_month);
						}
						if (value > 0f) {
							return "";
						}
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(System.currentTimeMillis());
						c.add(Calendar.MONTH, (int) value);
						// English shows the abbreviated month name; other languages show the month
						// number followed by the unite string.
						if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
							monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
							return monthFormat.format(c.getTime());
						} else {
							StringBuilder builder = new StringBuilder();
							monthFormat = new SimpleDateFormat("M", Locale.ENGLISH);
							builder.append(monthFormat.format(c.getTime()));
							builder.append(getContext().getString(StringResourceIds.unite));
							return builder.toString();
						}
					}
				});
				break;
		}

	}

	/**
	 * ###############
	 * YAxisをセットアップ
	 * ###############
	 */
	public final void configureYAxes() {
		AxisBase leftAxis = this.getAxisLeft();
		YAxis rightAxis = this.getAxisRight();

		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(false);
		leftAxis.setDrawGridLines(false);
		// Bars grow from a zero baseline; both axes hide their labels and the right axis is turned
		// off.
		leftAxis.setAxisMinimum(0f);

		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawLabels(false);
		rightAxis.setEnabled(false);
	}

	/**
	 *この値を元に、グラフの棒を作る
	 * @param mode 表示の方法
	 * @param list データ配列
	 */
	public void addBarEntries(int mode, ArrayList<ActivityItem> list) {
		// データ作成
		for (ActivityItem item : list) {
			// Items whose timestamps fall in the same period share a key and are summed into one
			// bar.
			int key = NetworkUtils.calculateDateDifference(mode, item.timestamp);
			// データが存在しないときは値を追加
			if (this.entryMap.indexOfKey(key) < 0) {
				SegmentSummary data = new SegmentSummary();
				data.sum = item.duration;
				data.total = item.calorie;
				data.count = 1;
				this.entryMap.put(key, data);
			} else { // データがすでに存在するときはデータの集計を行う
				SegmentSummary data = this.entryMap.get(key);
				data.sum += item.duration;
				data.total += item.calorie;
				data.count += 1;
				// The summary was changed in place, so this writes the same object back at its own
				// index.
				this.entryMap.setValueAt(this.entryMap.indexOfKey(key), data);
			}
		}

		// 表示に使う配列にデータ設定
		this.entries.clear();
		for (int index = 0; index != this.entryMap.size(); index++) {
			// Bar height is the summed duration; calories and count only reach the listener.
			this.entries.add(new BarEntry(this.entryMap.keyAt(index), this.entryMap.get(this.entryMap.keyAt(index)).sum));
		}

		// With an existing data set only the values are swapped and redrawn; the axis minimum and
		// highlight from the first build stay as they were.
		if (this.getData() != null && this.getData().getDataSetCount() > 0) {
			((BarDataSet) this.getData().getDataSetByIndex(0)).setValues(this.entries);
			this.getData().notifyDataChanged();
			this.notifyDataSetChanged();
		} else {
			// The label is the mode number; the legend is disabled, so it is never drawn.
			BarDataSet lineDataSet = new BarDataSet(this.entries, String.valueOf(mode));
			lineDataSet.setDrawValues(false);
			lineDataSet.setColor(getResources().getColor(ColorRes.chart_bar));
			lineDataSet.setHighLightColor(getResources().getColor(ColorRes.chart_bar_selected));

			// ArrayListを生成
			ArrayList dataSet = new ArrayList<>();
			dataSet.add(lineDataSet);

			BarData data = new BarData(dataSet);
			data.setDrawValues(false);
			data.setHighlightEnabled(true);
			data.setBarWidth(0.7f);

			if (this.entryMap.size() > 0) {
				// The axis starts 5.5 units before the oldest bar, e.g. keys -3 and 0 give a
				// minimum of -8.5, so earlier empty periods can be scrolled to.
				this.getXAxis().setAxisMinimum(this.entryMap.keyAt(0) - 5.5f);
			} else {
				this.getXAxis().setAxisMinimum(-5.5f);
			}

			// Exactly five x units are visible at a time.
			this.setVisibleXRange(5.0f, 5.0f);

			this.setData(data);
			if (this.entryMap.indexOfKey(0) >= 0) {
				// When the current period has a bar it is highlighted at once; this overload
				// notifies the selection listener, so onSelected fires with today's totals.
				this.highlightValue(0.0f, 0);
			}
			this.invalidate();
		}
	}

	/**
	 * ##################
	 * Barsを設定する
	 * ##################
	 *
	 * @param list Barsリスト
	 */
	public void setBarEntries(ArrayList<ActivityItem> list) {
		// Each bind passes the whole list, so the previous bind's entries are dropped first.
		this.entryMap.clear();
		// Always groups by day (mode 0) and replaces the previous contents of entryMap.
		this.addBarEntries(0, list);
	}

	/**
	 * SelectListenerを設定する
	 *
	 * @param listener リスナー
	 */
	public void setDataSelect(SelectListener listener) {
		this.dataSelectListener = listener;
	}

}
