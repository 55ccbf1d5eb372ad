/*
 * Lists weight records with the largest key first, with an optional header row that draws a line
 * chart and a BMI view from the latest weight. setWeightLogs indexes the records into a
 * SparseArray keyed by NetworkUtils.calculateDateDifference(0, time) and records the rows where
 * each section starts. Binding reads that array from the end backwards, so list row 0 is the
 * largest key, and only the last record put for a key survives. Without a header each row reports
 * taps to a WeightLogListener. removeEntry passes the record's midnight to
 * DatabaseManager.deleteWeightsOfDay and drops it from memory.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.velberia.fitness.fitness.lib.fview.BmiView;
import jp.velberia.fitness.fitness.lib.graph.NewLineChart;

public class WeightLogAdapter extends RecyclerView.Adapter {

	public Context context;
	public boolean hasHeader;
	public WeightLogListener listener;
	public ArrayList weightLogs;
	/**
	 * SparseArray keeps keys in ascending order, so rows are read at size - 1 - index to put the
	 * largest key first.
	 */
	public SparseArray logsByTime;
	/**
	 * Maps a section number to the row index, header excluded, where that section begins.
	 */
	public SparseIntArray sectionStarts;
	public int chartPeriod = 0;
	public SimpleDateFormat monthFormat;
	public SimpleDateFormat dateFormat;
	/**
	 * Weight of the largest-key record; stays 0.0 until a non-empty list arrives while a header is
	 * enabled.
	 */
	public float latestWeight = 0.0f;

	public WeightLogAdapter(Context context, boolean header, WeightLogListener listener) {
		this.context = context;
		hasHeader = header;
		this.listener = listener;

		weightLogs = new ArrayList();
		logsByTime = new SparseArray();
		sectionStarts = new SparseIntArray();
		monthFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
		dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
	}

	@Override
	public int getItemCount() {
		// Counts entries in logsByTime, not weightLogs, so records sharing a key count once.
		if (hasHeader) {
			return logsByTime.size() + 1;
		}
		return logsByTime.size();
	}

	@Override
	public int getItemViewType(int position) {
		
		// Only the first row of a header-enabled list is type 0; every other row is a log row.
		if (position == 0 && hasHeader) {
			return 0;
		}
		return 1;
	}
	//删除条目
	public void removeEntry(int position) {
		// 得到体重数据
		ExerciseRecord record = ((ExerciseRecord) logsByTime.get(logsByTime
				.keyAt(logsByTime.size() - 1 - position)));
		// 日历对象创建
		Calendar calendar = Calendar.getInstance();
		// position counts from the largest key and excludes the header; with 3 entries, position 0
		// is keyAt(2). Calendar fields 11 to 14 are hour of day, minute, second and millisecond,
		// so the time is cut to local midnight before the delete.
		calendar.setTimeInMillis(record.durationMillis);
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		calendar.set(14, 0);
		//删除特定日期数据
		DatabaseManager.getInstance(context)
				.deleteWeightsOfDay(calendar);

		// After the delete, weightLogs is refilled from logsByTime in ascending key order; the
		// adapter is not notified here.
		logsByTime
				.removeAt(logsByTime.size() - 1 - position);
		// 清楚体重表
		weightLogs.clear();

		for (int i = 0; i != logsByTime.size(); i++) {
			weightLogs
					.add((ExerciseRecord) logsByTime.get(logsByTime
							.keyAt(i)));
		}
	}
	//获取数据表时间
	public  long getEntryTime(int position) {
		// Uses the same reversed, header-free position as removeEntry and returns the record's
		// time cut to local midnight, in milliseconds.
		ExerciseRecord record = (ExerciseRecord) logsByTime
				.get(logsByTime.keyAt(logsByTime
						.size() - 1 - position));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(record.durationMillis);
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		calendar.set(14, 0);
		return calendar.getTimeInMillis();
	}
	//设置时间段
	public void setChartPeriod(int period) {
		// Only the header chart reads the period, so the full refresh is what redraws it.
		chartPeriod = period;
		notifyDataSetChanged();
	}
	/**
	 * Keeps the given list by reference and later hands it to the chart unchanged, while
	 * logsByTime keeps one record per key.
	 */
	public void setWeightLogs(ArrayList list) {
		weightLogs = list;

		int i;
		logsByTime.clear();
		sectionStarts.clear();
		for (Object item : weightLogs) {
			ExerciseRecord record = (ExerciseRecord) item;
			logsByTime.put(NetworkUtils.calculateDateDifference(0,
					record.durationMillis), record);
		}
		if (hasHeader && logsByTime.size() > 0) {
			// The latest weight belongs to the largest key. An empty list keeps the last one.
			latestWeight = ((ExerciseRecord) logsByTime
					.get(logsByTime.keyAt(logsByTime
							.size() - 1))).weight;
		}

		// Remember the list position where each new month section starts
		i = 100;
		// Walks rows in display order and starts a section whenever calculateDateDifference(2,
		// ...) changes. For example, values A, A, B, B give {0: 0, 1: 2}. The first row starts a
		// section unless its value equals the starting 100.
		int section = 0;
		for (int j = 0; j != logsByTime.size(); j++) {
			ExerciseRecord record = (ExerciseRecord) logsByTime
					.get(logsByTime
							.keyAt(logsByTime.size()
									- 1 - j));
			int time = NetworkUtils.calculateDateDifference(2,
					record.durationMillis);
			if (i != time) {
				sectionStarts.put(section, j);
				section++;
				i = time;
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		if (holder instanceof WeightHeaderHolder) {
			WeightHeaderHolder headerHolder = (WeightHeaderHolder) holder;
			// The header shows the BMI for latestWeight and charts the whole weightLogs list for
			// chartPeriod.
			headerHolder.bmiView.setVars(latestWeight);
			headerHolder.weightChart.refreshChartDefault(chartPeriod, weightLogs);
		} else if (holder instanceof WeightLogHolder) {
			WeightLogHolder logHolder = (WeightLogHolder) holder;
			// Drops the header row so pos matches the indexes used by sectionStarts and
			// logsByTime.
			if (hasHeader) {
				pos--;
			}
			ExerciseRecord record = (ExerciseRecord) logsByTime
					.get(logsByTime.keyAt(
							logsByTime.size() - 1 - pos));
			String time = monthFormat.format(Long.valueOf(record.durationMillis));
			logHolder.timeView.setText(time);
			String date = dateFormat.format(Long.valueOf(record.durationMillis));
			logHolder.dateView.setText(date);
			String weight = String.valueOf(record.weight);
			// The kg suffix is added only in the list without a header.
			if (!hasHeader) {
				weight += context.getString(StringResourceIds.weight_dialog_kg);
			}
			logHolder.weightView.setText(weight);
			// indexOfValue tells whether any section begins at pos; only those rows show the
			// month-and-year label and its line.
			if (sectionStarts.indexOfValue(pos) < 0) {
				logHolder.timeView.setVisibility(View.GONE);
				logHolder.timeLine.setVisibility(View.GONE);
			} else {
				logHolder.timeView.setVisibility(View.VISIBLE);
				logHolder.timeLine.setVisibility(View.VISIBLE);
			}
		}
	}
	//添加一个新的视图Holder
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			return new WeightHeaderHolder(LayoutInflater.from(context).inflate(
					LayoutRes.item_chart_detail_header, parent, false));
		} else {
			return new WeightLogHolder(LayoutInflater.from(context).inflate(
					LayoutRes.item_weight_log, parent, false));
		}
	}

	private Context getContext() {
		return context;
	}

	//是否需要头部
	private boolean isHeaderEnabled() {
		return hasHeader;
	}

	private WeightLogListener getListener() {
		return listener;
	}

	public interface WeightLogListener {
		void onLogClick(int position);
	}

	public class WeightHeaderHolder extends RecyclerView.ViewHolder {
		public NewLineChart weightChart;
		public BmiView bmiView;
		public WeightHeaderHolder(View itemView) {
			super(itemView);
			weightChart =  itemView
					.findViewById(ViewIds.weight_line_chart);
			bmiView = itemView.findViewById(ViewIds.bmi_view);
			ViewGroup.LayoutParams params = weightChart.getLayoutParams();
			// The chart takes a third of the screen height and is set up once here; binding only
			// refreshes its data.
			params.height = NetworkUtils.getScreenHeight(getContext()) / 3;
			weightChart.setLayoutParams(params);
			weightChart.setupDefault();
		}

	}

	//日志持有人类
	public class WeightLogHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public TextView timeView;
		public View timeLine;
		public TextView dateView;
		public TextView weightView;

		public WeightLogHolder(View itemView) {
			super(itemView);
			timeView = itemView.findViewById(ViewIds.item_weight_list_time);
			timeLine =  itemView
					.findViewById(ViewIds.item_weight_list_time_line);
			dateView =  itemView
					.findViewById(ViewIds.item_weight_date);
			weightView =  itemView
					.findViewById(ViewIds.item_weight_value);
			// Rows are tappable only without a header, so getAdapterPosition equals the index that
			// removeEntry and getEntryTime expect.
			if (!isHeaderEnabled()) {
				ViewGroup group =  itemView
						.findViewById(ViewIds.log_layout);
				group.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View paramView) {
			if (paramView.getId() == ViewIds.log_layout) {
				getListener().onLogClick(getAdapterPosition());
			}

		}
	}

}
