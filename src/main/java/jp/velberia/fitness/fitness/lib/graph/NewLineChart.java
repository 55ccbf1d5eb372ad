/*
 * Plots weight records as a line, either in the stored weight unit or as BMI computed with the
 * height from the application's preferences. addLineData keys each record by its day offset, then
 * keeps the day values or averages them into week or month offsets in the shared values array. It
 * then rebuilds entries, creates the styled data set, runs setupChart for the mode and sets the
 * axis range. refreshChart clears values before calling it. An empty list skips the build, so the
 * chart shows its no-data hint. Tap highlighting is off, and a marker view is attached for
 * highlighted points.
 */
package jp.velberia.fitness.fitness.lib.graph;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.LineChart;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.velberia.fitness.fitness.BaseApplication;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import unnamed.ChartMarkerView;
import unnamed.ColorRes;
import unnamed.ExerciseRecord;
import unnamed.LayoutRes;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import unnamed.StringResourceIds;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import unnamed.NetworkUtils;

/**
 * ####################
 * LineChart　グラフ表示
 * ####################
 *
 */

public class NewLineChart extends LineChart {

	/**
	 * Rebuilt from values in ascending key order on each addLineData call.
	 */
	public ArrayList<Entry> entries;

	/**
	 * Period offset to plotted value, weight or BMI; in day mode it is replaced by the freshly
	 * built array, otherwise filled and averaged in place.
	 */
	public SparseArray<Float> values;

	public NewLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.values = new SparseArray<>();
		this.entries = new ArrayList<>();
	}

	/**
	 * X軸を表示の方法に合わせて設定する
	 * @param detailMode 表示の方法
	 */
	private void setDetailXAxis(int detailMode) {
		switch (detailMode) {
			case 0:// 日の場合
				// spaceMax 1 leaves one unit to the right of x = 0 in every mode.
				this.configureXAxis(0, -20, 1);
				break;
			case 1:// 週の場合
				this.configureXAxis(1, -18, 1);
				break;
			case 2:// 月の場合
				this.configureXAxis(2, -15, 1);
				break;
		}
	}

	/**
	 * デフォルトの日で表示
	 */
	public void setupDefault() {
		setupChart(0);
	}

	/**
	 * グラフを表示する
	 * @param detailMode 表示の方法
	 */
	public void setupChart(int detailMode) {
		setDetailXAxis(detailMode);
		this.configureYAxes();
		this.moveViewToX(-2f);

		// グラフアニメーション
		this.animateY(300);
		// スケール変更を禁止する
		this.setScaleEnabled(false);
		// 領域ダブルタップで拡大禁止
		this.setDoubleTapToZoomEnabled(false);
		// 指の横スライドでハイライトを変更する動作を禁止
		this.setHighlightPerDragEnabled(false);
		// 値選択のハイライトを無効にする
		this.setHighlightPerTapEnabled(false);
		// 凡例を消す
		this.getLegend().setEnabled(false);
		// ラベル表示禁止
		this.getDescription().setEnabled(false);
		// Entry表示最大数
		this.setVisibleXRangeMaximum(6);

		this.getAxisLeft().setDrawLabels(false);

		// Shown when the chart has no data, e.g. after refreshChart with an empty list.
		this.setNoDataText(this.getContext().getString(StringResourceIds.weight_chart_hint));

		this.setNoDataTextColor(this.getContext().getResources().getColor(ColorRes.colorPrimary));


		ChartMarkerView mv = new ChartMarkerView(getContext(), LayoutRes.item_weight_chart_markerview);
		this.setMarker(mv);
	}


	/**
	 * チャート表示を更新する
	 * @param mode　日、週、月表示の方法
	 * @param unit　kg,BMI表示方法
	 * @param list　重さリスト
	 */
	public void refreshChart(int mode, int unit, ArrayList list) {
		this.removeAllViews();
		this.clear();
		this.values.clear();
		// An empty list leaves the chart cleared, so the no-data hint appears.
		if(list.size()!=0){
			addLineData(mode,unit, list);
		}
	}

	/**
	 * defaultのkgで表示する
	 * @param mode 表示の方法
	 * @param list 重さリスト
	 */
	public void refreshChartDefault(int mode, ArrayList list){

		// Unit 0 plots raw weight; 1 selects BMI in addLineData.
		this.refreshChart(mode, 0,list);

	}


	/**
	 * X軸設定する
	 * @param detailMode　日、週、月表示の方法
	 */
	public final void configureXAxis(int detailMode, final int max, int spaceMax) {
		XAxis xAxis = this.getXAxis();

		xAxis.setAxisMaximum(spaceMax);
		xAxis.setAxisLineWidth(1.5f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setGranularityEnabled(true);
		xAxis.setGranularity(1f);

		switch (detailMode) {
			// 日表示
			case 0:
				xAxis.setValueFormatter(new IAxisValueFormatter() {
					SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd");

					@Override
					public String getFormattedValue(float value, AxisBase axis) {
						if (value == 0f) {
							return getContext().getString(StringResourceIds.today);
						}
						if (value > 0f) {
							return "";
						}
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(System.currentTimeMillis());
						c.add(Calendar.DATE, (int) value);
						return dayFormat.format(c.getTime());
					}
				});
				break;

			// 週表示
			case 1:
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
				// Week labels hold two dates ("MM/dd-MM/dd"), so they use a smaller text size than
				// the other modes.
				xAxis.setTextSize(6f);
				break;

			case 2:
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
						if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
							monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
							return monthFormat.format(c.getTime());
						} else {
							StringBuilder builder = new StringBuilder();
							monthFormat = new SimpleDateFormat("M");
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
	 * ##############
	 * CharteをYAxisセットアップする
	 * ##############
	 */
	public final void configureYAxes() {
		YAxis leftAxis = this.getAxisLeft();
		AxisBase rightAxis = this.getAxisRight();

		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(false);
		leftAxis.setEnabled(false);
		// The left axis is disabled, so the right axis carries the value scale with five labels
		// and dashed grid lines.
		rightAxis.setLabelCount(5);
		rightAxis.setDrawAxisLine(false);
 		rightAxis.setDrawAxisLine(false);
		rightAxis.enableGridDashedLine(10f, 10f, 0f);
	}

	/**
	 * Lineを描画するメソッド
	 * @param mode　日、週、月表示
	 * @param unit　kg　BMI表示
	 * @param dataTable ターゲットのリスト
	 */
	public void addLineData(int mode,int unit,ArrayList<ExerciseRecord> dataTable) {

		// Requires the view's context to be an Activity whose application is BaseApplication. BMI
		// divides weight by this height twice, e.g. height 1.6 and weight 64 give 25.
		float height = ((BaseApplication)((Activity)this.getContext()).getApplication()).preferences.getHeight();
		SparseArray<Float> entries = new SparseArray<>();
		//データ変換
		for (ExerciseRecord item : dataTable) {
			// Keys are always day offsets, whatever the mode. Two records on the same day share a
			// key, and the later one in the list overwrites the earlier.
			int key = NetworkUtils.calculateDateDifference(0, item.durationMillis);

			if(unit == 1){// BMIの場合
				entries.put(key,item.weight / height / height);
			}else { // kgの場合
				entries.put(key,item.weight);
			}
		}

		// modeを選択されたら処理を振り分ける
		switch (mode) {

			case 0:// 日の場合
				this.values = entries;
				break;

			// 日以外の場合
			default:
				// count is the number of day values merged into the period most recently started;
				// it resets to 1 whenever a period key is first seen.
				int count = 1;
				for (int i = 0; i !=  entries.size(); i++) {
					int difference = NetworkUtils.getDateDifferenceFromNow(mode, entries.keyAt(i));
					// キーが存在するかどうかを判断
					if (this.values.indexOfKey(difference) < 0) {
						this.values.put(difference, entries.get(entries.keyAt(i)));
						count = 1;
					} else {
						// Running average built from the stored, already rounded mean: 60 then 62
						// gives (1*60+62)/2 = 61.0, then 64 gives (2*61+64)/3 = 62.0.
						float sum = (((count) * this.values.get(difference)) + entries.get(entries.keyAt(i)));

						count++;
						float value = sum / count;

						// Rounds to one decimal, e.g. 61.25 becomes 612.5, rounds to 613 and
						// yields 61.3.
						float roundValue = Math.round(value * 10) / (float) 10;

						this.values.put(difference, roundValue);
					}
				}
				break;
		}
		this.entries.clear();
		for (int index = 0; index < this.values.size(); index++) {
			// x is the period offset and y the weight or BMI value.
			this.entries.add(new Entry(this.values.keyAt(index), this.values.get(this.values.keyAt(index))));
		}

		// Entityを用いてデータ生成
		LineDataSet dataSet = new LineDataSet(this.entries, String.valueOf(mode));
		dataSet.setValues(this.entries);
		dataSet.setColor(getResources().getColor(ColorRes.colorPrimary));
		dataSet.setCircleRadius(6f);
		dataSet.setCircleHoleRadius(4f);
		dataSet.setCircleColor(getResources().getColor(ColorRes.colorPrimary));
		// -1 is the ARGB int for opaque white, giving hollow circles.
		dataSet.setCircleColorHole(-1);
		dataSet.setDrawCircleHole(true);
		dataSet.setLineWidth(1f);
		dataSet.setValueTextSize(10f);
		dataSet.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				// 値を表示するフォーマット
				DecimalFormat format = new DecimalFormat("##0.0");
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setDecimalSeparator('.');
				format.setDecimalFormatSymbols(symbols);
				// Labels always have one decimal and a '.' separator whatever the locale, e.g. 60
				// becomes "60.0".
				return format.format(value);
			}
		});
		dataSet.setDrawFilled(true);

		// API 18以上の場合
		if (Utils.getSDKInt() >= 18) {
			// The fill drawable is used from API 18 on; older versions get a flat fill color.
			dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), ColorRes.chart_fill_color));
		} else {
			dataSet.setFillColor(getResources().getColor(ColorRes.chart_fill_color));
		}

		// ArrayListを生成
		ArrayList arrayList = new ArrayList<>();
		arrayList.add(dataSet);

		// LineData生成
		LineData data = new LineData(arrayList);

		// チャートを設定
		setupChart(mode);

		if (this.values.size() > 0) {
			// The axis starts 5.5 units before the oldest point, e.g. an oldest key of -10 gives
			// -15.5; an empty array gives -6.
			this.getXAxis().setAxisMinimum(this.values.keyAt(0)-5.5f);
		}else {
			this.getXAxis().setAxisMinimum(-6f);
		}
		this.setVisibleXRange(5.0f, 5.0f);

		// データをセット
		this.setData(data);
		if(this.values.size()>1){
			if(this.values.indexOfKey(0)<this.getXAxis().getAxisMaximum()){
				// Drops the fixed maximum set in configureXAxis, so the library takes the maximum
				// from the data.
				this.getXAxis().resetAxisMaximum();
			}
		}
		this.invalidate();
	}

}
