/* Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which no registry serves:
 * a small working replacement written from the app's calls. It keeps the data sets, axes, limit lines and
 * highlight, and draws bars, lines, axes and limit lines plainly on a Canvas. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Bars from 0 to each entry's y, the highlighted bar in the set's highlight colour. */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xSpace() {
        return data == null ? 0f : data.getBarWidth() / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (BarEntry e : set.getValues()) {
                boolean high = highlight != null && highlight.getDataSetIndex() == i && highlight.getX() == e.getX();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(high ? set.getHighLightColor() : set.getColor());
                canvas.drawRect(xToPixel(e.getX() - half), yToPixel(e.getY() * phaseY),
                        xToPixel(e.getX() + half), yToPixel(0f), paint);
                drawValue(canvas, set, i, e);
            }
        }
    }
}
