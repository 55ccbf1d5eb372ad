/*
 * Each row is a TextView remembered in itemViews by index, so setSelected can restyle the old and
 * new rows in place through styleItem without rebuilding them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yanzhenjie.wheel.adapters.WheelViewAdapter;

/**
 * The wheel rows of the aim screen: each value with commas, followed by its label (a food or an
 * example) where the table has one. The selected row is drawn bold in the accent colour.
 */
public class ValueWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private final int[] values;
    private final SparseArray<String> labels;
    /**
     * The last view handed out for each index; styleItem reaches rows only through this map.
     */
    private final SparseArray<TextView> itemViews = new SparseArray<>();
    /**
     * -1 means no row is selected yet; styleItem(-1) finds no view and does nothing.
     */
    private int selected = -1;

    public ValueWheelAdapter(Context context, int[] values, SparseArray<String> labels) {
        this.context = context;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public int getItemsCount() {
        return values.length;
    }

    public int getValue(int index) {
        return values[index];
    }

    public void setSelected(int index) {
        int old = selected;
        selected = index;
        // The old row is restyled first so it loses bold; when index equals old, both calls style
        // the same view.
        styleItem(old);
        styleItem(index);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Labels are keyed by the value, not the row index, so value 2000 looks up
        // labels.get(2000).
        String label = labels.get(values[index]);
        textView.setText(label == null ? LabelTables.formatWithCommas(values[index])
                : LabelTables.formatWithCommas(values[index]) + "  " + label);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Converts 10 dp to pixels for the screen's density, for example 20 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        itemViews.put(index, textView);
        // A reused convertView may still carry the bold style of its previous row, so every row is
        // styled again here.
        styleItem(index);
        return textView;
    }

    private void styleItem(int index) {
        TextView textView = itemViews.get(index);
        if (textView == null) {
            // Rows not built yet have nothing to style; getItem styles them when they are made.
            return;
        }
        boolean isSelected = index == selected;
        textView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextColor(isSelected ? context.getResources().getColor(ColorRes.colorPrimary) : 0xff757575);
    }
}
