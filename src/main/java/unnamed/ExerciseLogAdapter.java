/*
 * Feeds a RecyclerView with one header row followed by one row per ActivityItem in items, so
 * adapter position p maps to items index p - 1. The header holds a bar chart plus a summary of
 * activity count, calories and exercise time. Its segment control either redraws the chart for the
 * chosen segment or, at index 3, hides the chart and totals every chart entry. computeDayIndexes
 * must run whenever items changes, because item rows read dayIndexes to decide which rows show the
 * date and timeline. Item clicks reach the listener as items indexes, not adapter positions.
 */
package unnamed;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import jp.velberia.fitness.fitness.lib.graph.NewBarChart;

public class ExerciseLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Holds ActivityItem objects; computeDayIndexes and the bind code cast every element, so any
     * other type throws ClassCastException.
     */
    public ArrayList items = new ArrayList();
    public boolean showSummary;
    public ExerciseLogAdapter.OnItemClickListener listener;
    /**
     * Maps the nth day group (0, 1, 2, ...) to the items index of that group's first item.
     */
    public SparseIntArray dayIndexes;
    /**
     * Month and day only; the weekday name is appended in onBindViewHolder.
     */
    public SimpleDateFormat dateFormat;

    public ExerciseLogAdapter(Context context, boolean showSummary, ExerciseLogAdapter.OnItemClickListener listener) {
        this.dateFormat = new SimpleDateFormat("MM/dd");
        this.context = context;
        this.dayIndexes = new SparseIntArray();
        this.showSummary = showSummary;
        this.listener = listener;
        // Runs on the empty initial list, leaving dayIndexes empty until setItems supplies data.
        this.computeDayIndexes();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still shows one row.
        return this.items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) and every other position is an item row (type 1),
        // which matches the switch in onCreateViewHolder.
        return position == 0 ? 0 : 1;
    }

    // Records the list index at which each new day starts.
    public final void computeDayIndexes() {
        // lastDay starts at 100, so the first item opens a group unless its day difference is also
        // 100.
        int lastDay = 100;
        int dayListNum = 0;
        int index = 0;

        this.dayIndexes.clear();
        for (Iterator iterator = this.items.iterator(); iterator.hasNext(); ++index) {
            ActivityItem item = (ActivityItem) iterator.next();
            // Consecutive items with equal results share a group, and a value that reappears after
            // a different one opens a new group. For example, days 5, 5, 4, 5 give dayIndexes
            // {0:0, 1:2, 2:3}.
            int day = NetworkUtils.calculateDateDifference(0, item.timestamp);
            if (lastDay != day) {
                this.dayIndexes.put(dayListNum, index);
                ++dayListNum;
                lastDay = day;
            }
        }

    }

    public void setItems(ArrayList items) {
        // The list is stored by reference, and this method does not notify the RecyclerView of the
        // change.
        this.items = items;
        this.computeDayIndexes();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int i;
        if (holder instanceof ExerciseLogAdapter.HeaderViewHolder) {
            ExerciseLogAdapter.HeaderViewHolder viewHolder = (ExerciseLogAdapter.HeaderViewHolder) holder;
            // The chart builds entryMap from the full item list, and the totals below are read
            // back from entryMap, not from items.
            ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).setBarEntries(this.items);
            if (this.showSummary) {
                if (ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap != null) {
                    int caloriesNum = 0;
                    int activityTimes = 0;
                    int exerciseTime = 0;

                    // Sums count, total and sum across every chart segment. count goes to activity
                    // times and total to calories; when entryMap is null, all three show zero.
                    for (i = 0; i != ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap.size(); ++i) {
                        activityTimes += ((SegmentSummary) ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap.get(ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap.keyAt(i))).count;
                        caloriesNum += ((SegmentSummary) ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap.get(ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap.keyAt(i))).total;
                        // sum is fractional and each addition truncates back to int, so fractions
                        // drop per segment: 1.5 + 1.5 gives 1 then 2, not 3.
                        exerciseTime = (int) ((float) exerciseTime + ((SegmentSummary) ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap.get(ExerciseLogAdapter.HeaderViewHolder.getChart(viewHolder).entryMap.keyAt(i))).sum);
                    }

                    ExerciseLogAdapter.HeaderViewHolder.updateSummary(viewHolder, activityTimes, caloriesNum, exerciseTime);
                } else {
                    viewHolder.onSelected(0, 0, 0.0F);
                }
            }
        } else if (holder instanceof ExerciseLogAdapter.ExerciseItemViewHolder) {
            ExerciseLogAdapter.ExerciseItemViewHolder viewHolder = (ExerciseLogAdapter.ExerciseItemViewHolder) holder;
            // Shift by one past the header row.
            ActivityItem item = (ActivityItem) this.items.get(position - 1);
            String s = this.dateFormat.format(item.timestamp) + "(" + NetworkUtils.getWeekdayName(item.timestamp, this.context) + ")";
            viewHolder.timeView.setText(s);
            viewHolder.nameView.setText(item.name);
            viewHolder.durationView.setText(NetworkUtils.formatSeconds(item.duration));
            // The calorie count is followed by the localized kcal unit string.
            String calories = String.valueOf(item.calorie) + this.context.getString(StringResourceIds.kcal);
            viewHolder.calorieView.setText(calories);
            // Forcing '.' as the separator keeps distances the same in every locale, and the
            // pattern always prints two decimals, e.g. 3.5 becomes 3.50.
            DecimalFormat df = new DecimalFormat("##0.00");
            DecimalFormatSymbols sbl = new DecimalFormatSymbols();
            sbl.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(sbl);
            String distance = "";
            // Zero distance yields an empty string, which also clears text left from a recycled
            // row.
            if (item.distance != 0.0F) {
                distance = df.format(item.distance) + "km (" + item.speed + ")";
            }

            viewHolder.runDistanceView.setText(distance);
            // Date and timeline show only on the first item of each day. Rows are recycled, so both
            // branches must set visibility.
            if (this.dayIndexes.indexOfValue(position - 1) < 0) {
                viewHolder.timeView.setVisibility(View.GONE);
                viewHolder.timeLineView.setVisibility(View.GONE);
            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeLineView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 inflates an item row, and any other value inflates the header layout.
        return (RecyclerView.ViewHolder) (viewType == 1 ? new ExerciseLogAdapter.ExerciseItemViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.item_exercise_log, parent, false)) : new ExerciseLogAdapter.HeaderViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.item_exercise_head, parent, false)));
    }

    /**
     * These static accessors let the inner view holders reach adapter state.
     */
    public static boolean isShowSummary(ExerciseLogAdapter adapter) {
        return adapter.showSummary;
    }

    public static Context getContext(ExerciseLogAdapter adapter) {
        return adapter.context;
    }

    public static ArrayList getItems(ExerciseLogAdapter adapter) {
        return adapter.items;
    }

    public static OnItemClickListener getListener(ExerciseLogAdapter adapter) {
        return adapter.listener;
    }

    /**
     * The header row also receives chart selection callbacks, showing the selected values in the
     * summary, or placeholders on deselect.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements NewBarChart.SelectListener {
        public TextView kcalView;
        public TextView activityTimesView;
        public TextView exerciseTimeView;
        public NewBarChart chart;

        public HeaderViewHolder(View view) {
            super(view);
            SegmentControl segmentControl = view.findViewById(ViewIds.segment_control);
            segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
                @Override
                public void onSegmentControlClick(int index) {
                    int caloriesNum = 0;
                    int activityTimes = 0;
                    int exerciseTime = 0;
                    // Index 3 is the totals view: the chart hides and the summary sums every
                    // segment. Any other index resets the summary to placeholders, then redraws
                    // the chart for that segment.
                    if (index == 3) {
                        HeaderViewHolder.getChart(HeaderViewHolder.this).setVisibility(View.GONE);
                        if (HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap != null) {
                            for (int i = 0; i != HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap.size(); ++i) {
                                caloriesNum += ((SegmentSummary) HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap.get(HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap.keyAt(i))).count;
                                activityTimes += ((SegmentSummary) HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap.get(HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap.keyAt(i))).total;
                                exerciseTime = (int) ((float) exerciseTime + ((SegmentSummary) HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap.get(HeaderViewHolder.getChart(HeaderViewHolder.this).entryMap.keyAt(i))).sum);
                            }

                            // The local names are swapped relative to onBindViewHolder, but so is
                            // the argument order, so count still lands in the activity-times slot
                            // and total in the calories slot.
                            HeaderViewHolder.updateSummary(HeaderViewHolder.this, caloriesNum, activityTimes, exerciseTime);
                        } else {
                            HeaderViewHolder.this.onSelected(0, 0, 0.0F);
                        }
                    } else {
                        HeaderViewHolder.resetSummary(HeaderViewHolder.this);
                        HeaderViewHolder.getChart(HeaderViewHolder.this).setVisibility(View.VISIBLE);
                        HeaderViewHolder.getChart(HeaderViewHolder.this).refreshChart(index, ExerciseLogAdapter.getItems(ExerciseLogAdapter.this));
                        HeaderViewHolder.getChart(HeaderViewHolder.this).setDataSelect(HeaderViewHolder.this);
                    }

                }
            });
            this.exerciseTimeView = view.findViewById(ViewIds.exercise_time);
            this.activityTimesView = view.findViewById(ViewIds.activity_times);
            this.kcalView = view.findViewById(ViewIds.kcal_number);
            // The summary area gets a fifth of the screen height and the chart a quarter; for
            // example, 2000 px gives 400 and 500. The -1 width is MATCH_PARENT.
            int height = NetworkUtils.getScreenHeight(ExerciseLogAdapter.getContext(ExerciseLogAdapter.this));
            android.widget.LinearLayout.LayoutParams summaryParam = new android.widget.LinearLayout.LayoutParams(-1, height / 5);
            android.widget.LinearLayout.LayoutParams chartParam = new android.widget.LinearLayout.LayoutParams(-1, height / 4);
            RelativeLayout sumLayout = view.findViewById(ViewIds.exercise_data_sum);
            sumLayout.setLayoutParams(summaryParam);
            this.chart = view.findViewById(ViewIds.exercise_data_chart);
            this.chart.setLayoutParams(chartParam);
            this.chart.setupDefault();
            this.chart.setDataSelect(this);
            // In summary mode the header opens on the totals segment with the chart hidden; the
            // totals themselves are filled in by onBindViewHolder.
            if (isShowSummary(ExerciseLogAdapter.this)) {
                segmentControl.setSelectedIndex(3);
                this.chart.setVisibility(View.GONE);
            }

        }

        public static NewBarChart getChart(ExerciseLogAdapter.HeaderViewHolder viewHolder) {
            return viewHolder.chart;
        }

        public static void resetSummary(ExerciseLogAdapter.HeaderViewHolder viewHolder) {
            viewHolder.resetValues();
        }

        /**
         * Argument order is activityTimes, calories, exerciseTime, the same as setValues.
         */
        public static void updateSummary(ExerciseLogAdapter.HeaderViewHolder viewHolder, int activityTimes, int calories, float exerciseTime) {
            viewHolder.setValues(activityTimes, calories, exerciseTime);
        }

        @Override
        public void onUnselected() {
            this.resetValues();
        }

        /** The chart's order: count, duration, kcal. */
        @Override
        public void onSelected(int activityTimes, int exerciseTime, float calories) {
            // The chart's float calories are truncated to int, and exerciseTime widens from int to
            // float to fit setValues.
            this.setValues(activityTimes, (int) calories, exerciseTime);
        }

        /**
         * Shows the placeholder strings from resources in all three fields.
         */
        public final void resetValues() {
            this.kcalView.setText(StringResourceIds.default_value);
            this.activityTimesView.setText(StringResourceIds.default_value);
            this.exerciseTimeView.setText(StringResourceIds.default_time_value);
        }

        public final void setValues(int activityTimes, int calories, float exerciseTime) {
            this.kcalView.setText(String.valueOf(calories));
            this.activityTimesView.setText(String.valueOf(activityTimes));
            // exerciseTime is truncated to int before formatSeconds.
            String strTime = NetworkUtils.formatSeconds((int) exerciseTime);
            this.exerciseTimeView.setText(strTime);
        }
    }

    public class ExerciseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView timeView;
        public View timeLineView;
        public TextView nameView;
        public TextView durationView;
        public TextView calorieView;
        public TextView runDistanceView;

        public ExerciseItemViewHolder(View view) {
            super(view);
            this.timeView = view.findViewById(ViewIds.item_exercise_list_time);
            this.timeLineView = view.findViewById(ViewIds.item_exercise_list_time_line);
            this.nameView = view.findViewById(ViewIds.item_exercise_name);
            this.durationView = view.findViewById(ViewIds.item_exercise_time);
            this.calorieView = view.findViewById(ViewIds.item_exercise_cal);
            this.runDistanceView = view.findViewById(ViewIds.item_exercise_run);
            LinearLayout itemLayout = view.findViewById(ViewIds.exercise_log_layout);
            // Only the row layout gets the listener, and onClick checks for its id.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == ViewIds.exercise_log_layout) {
                // Converts the adapter position to an items index. The header at 0 and NO_POSITION
                // (-1) both become negative and are ignored.
                int position = this.getAdapterPosition() - 1;
                if (position >= 0 && ExerciseLogAdapter.getListener(ExerciseLogAdapter.this) != null) {
                    ExerciseLogAdapter.getListener(ExerciseLogAdapter.this).onItemClick(position);
                }
            }

        }
    }

    /**
     * Receives the items index of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
