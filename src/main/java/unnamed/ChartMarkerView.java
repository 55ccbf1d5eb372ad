/*
 * Marker for a highlighted chart entry. refreshContent puts the entry's y value into the text view
 * with one decimal place. getOffset positions the view so it sits centred above the point.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * The weight chart's marker: the highlighted value with one decimal, centred above its point.
 */
public class ChartMarkerView extends MarkerView {
    public TextView valueText;
    public DecimalFormat format;

    public ChartMarkerView(Context context, int layoutRes) {
        super(context, layoutRes);
        valueText = findViewById(ViewIds.tvWeightMarkerview);
        // The pattern always shows one decimal place; 72.46 becomes 72.5. The separator is fixed
        // to '.' so locales that use a comma still show a dot.
        format = new DecimalFormat("##0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        valueText.setText(format.format(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
