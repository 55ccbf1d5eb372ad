/* Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which no registry serves:
 * a small working replacement written from the app's calls. It keeps the data sets, axes, limit lines and
 * highlight, and draws bars, lines, axes and limit lines plainly on a Canvas. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Lines through the entries in x order, with the optional fill below and circles on the points. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) continue;
            Path line = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                float px = xToPixel(e.getX());
                float py = yToPixel(e.getY() * phaseY);
                if (first) line.moveTo(px, py); else line.lineTo(px, py);
                first = false;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xToPixel(set.getXMax()), yToPixel(0f));
                fill.lineTo(xToPixel(set.getXMin()), yToPixel(0f));
                fill.close();
                int save = canvas.save();
                canvas.clipPath(fill);
                if (set.getFillDrawable() != null) {
                    set.getFillDrawable().setBounds((int) contentRect.left, (int) contentRect.top,
                            (int) contentRect.right, (int) contentRect.bottom);
                    set.getFillDrawable().draw(canvas);
                } else {
                    canvas.drawColor((set.getFillColor() & 0x00FFFFFF) | 0x55000000);
                }
                canvas.restoreToCount(save);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * 2);
            canvas.drawPath(line, paint);
            for (Entry e : set.getValues()) {
                float px = xToPixel(e.getX());
                float py = yToPixel(e.getY() * phaseY);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, set.getCircleRadius(), paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(px, py, set.getCircleHoleRadius(), paint);
                    }
                }
                drawValue(canvas, set, i, e);
            }
        }
    }
}
