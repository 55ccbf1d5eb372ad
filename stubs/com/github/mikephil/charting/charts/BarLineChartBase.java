/* Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which no registry serves:
 * a small working replacement written from the app's calls. It keeps the data sets, axes, limit lines and
 * highlight, and draws bars, lines, axes and limit lines plainly on a Canvas. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * A chart on x and y axes: keeps the x window (visible range and its left edge), maps values to
 * pixels and draws grid, labels and limit lines.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected float visibleXRangeMinimum = 0f;
    protected float visibleXRangeMaximum = Float.MAX_VALUE;
    protected float viewLeftX = Float.NaN;
    /**
     * The three zoom flags are only stored; no code here reads them, so this stub never zooms or
     * scrolls by touch, unlike MPAndroidChart, which zooms on pinch and double tap while they are
     * enabled.
     */
    protected boolean scaleEnabled = true;
    protected boolean pinchZoom = false;
    protected boolean doubleTapToZoom = true;
    protected RectF contentRect = new RectF();

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setVisibleXRangeMaximum(float max) {
        this.visibleXRangeMaximum = max;
    }

    public void setVisibleXRange(float min, float max) {
        this.visibleXRangeMinimum = min;
        this.visibleXRangeMaximum = max;
    }

    /** Scrolls so that x is the left edge of the visible window (kept inside the axis range). */
    public void moveViewToX(float x) {
        this.viewLeftX = x;
        invalidate();
    }

    /** Half a bar on each side of the x range; 0 for lines. */
    protected float xSpace() {
        return 0f;
    }

    @Override
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        data.notifyDataChanged();
        if (data.getEntryCount() == 0) {
            xAxis.calculate(0f, 1f);
            axisLeft.calculate(0f, 1f);
            axisRight.calculate(0f, 1f);
            return;
        }
        xAxis.calculate(data.getXMin() - xSpace(), data.getXMax() + xSpace());
        float yMin = Math.min(0f, data.getYMin());
        float yMax = data.getYMax() + Math.abs(data.getYMax() - yMin) * 0.1f;
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    /** The x values at the left and right edges of the visible window. */
    public float getLowestVisibleX() {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        float width = Math.min(Math.max(visibleXRangeMaximum, visibleXRangeMinimum), range);
        float left = Float.isNaN(viewLeftX) ? xAxis.getAxisMaximum() - width : viewLeftX;
        left = Math.max(xAxis.getAxisMinimum(), Math.min(left, xAxis.getAxisMaximum() - width));
        return left;
    }

    public float getHighestVisibleX() {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return getLowestVisibleX() + Math.min(Math.max(visibleXRangeMaximum, visibleXRangeMinimum), range);
    }

    protected float xToPixel(float x) {
        float lo = getLowestVisibleX();
        float hi = getHighestVisibleX();
        return contentRect.left + (x - lo) / (hi - lo) * contentRect.width();
    }

    protected float yToPixel(float y) {
        // Every value is mapped on the left axis range, so a custom minimum or maximum set only on
        // the right axis moves neither the data nor the right axis limit lines here, unlike
        // MPAndroidChart, where each y axis maps its own range.
        YAxis axis = axisLeft;
        float lo = axis.getAxisMinimum();
        float hi = axis.getAxisMaximum();
        return contentRect.bottom - (y - lo) / (hi - lo) * contentRect.height();
    }

    @Override
    protected float xValueAt(float px) {
        float lo = getLowestVisibleX();
        float hi = getHighestVisibleX();
        return lo + (px - contentRect.left) / Math.max(1f, contentRect.width()) * (hi - lo);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        contentRect = content;
        // Only the left y axis gets grid lines, labels and an axis line, and the x axis gets no
        // vertical grid lines; the right axis shows only its limit lines, unlike MPAndroidChart,
        // which also draws these parts for an enabled right axis and x axis.
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        // y axis grid and labels
        if (axisLeft.isEnabled()) {
            float lo = axisLeft.getAxisMinimum();
            float hi = axisLeft.getAxisMaximum();
            int count = Math.max(1, axisLeft.getLabelCount());
            for (int i = 0; i <= count; i++) {
                float v = lo + (hi - lo) * i / count;
                float py = yToPixel(v);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(0xFFDDDDDD);
                    paint.setStrokeWidth(1f);
                    if (axisLeft.getGridDashLength() > 0) {
                        // The dash is always 10 px on and 10 px off here, whatever lengths
                        // enableGridDashedLine was given, unlike MPAndroidChart, which uses the
                        // given lengths.
                        paint.setPathEffect(new DashPathEffect(new float[]{10f, 10f}, 0f));
                    }
                    canvas.drawLine(content.left, py, content.right, py, paint);
                    paint.setPathEffect(null);
                }
                if (axisLeft.isDrawLabelsEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(axisLeft.getTextColor());
                    // The text size is simply doubled, whatever the screen density, unlike
                    // MPAndroidChart, which converts the size from dp to pixels.
                    paint.setTextSize(axisLeft.getTextSize() * 2);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(axisLeft.getFormattedLabel(v), content.left - 4f, py, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }
            }
            if (axisLeft.isDrawAxisLineEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setStrokeWidth(axisLeft.getAxisLineWidth());
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
        }
        // x axis line and labels
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(xAxis.getTextColor());
                paint.setStrokeWidth(xAxis.getAxisLineWidth());
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float step = Math.max(xAxis.getGranularity(), 1e-3f);
                float lo = getLowestVisibleX();
                float hi = getHighestVisibleX();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(xAxis.getTextSize() * 2);
                paint.setTextAlign(Paint.Align.CENTER);
                for (float v = (float) Math.ceil(lo / step) * step; v <= hi; v += step) {
                    canvas.drawText(xAxis.getFormattedLabel(v), xToPixel(v), content.bottom + 30f, paint);
                }
            }
        }
        int save = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(save);
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        if (marker != null && highlight != null) {
            DataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXValue(highlight.getX());
            if (e != null) {
                marker.refreshContent(e, highlight);
                marker.draw(canvas, xToPixel(e.getX()), yToPixel(e.getY()));
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) continue;
            float py = yToPixel(line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(contentRect.left, py, contentRect.right, py, paint);
            if (line.getLabel() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getTextColor());
                paint.setTextSize(line.getTextSize() * 2);
                boolean left = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean top = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                paint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), left ? contentRect.left + 4f : contentRect.right - 4f,
                        top ? py - 6f : py + paint.getTextSize(), paint);
            }
        }
    }

    /** Draws the data sets. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value text of an entry above its point. */
    protected void drawValue(Canvas canvas, DataSet<? extends Entry> set, int setIndex, Entry e) {
        if (!set.isDrawValuesEnabled()) return;
        String text = set.getValueFormatter() != null
                ? set.getValueFormatter().getFormattedValue(e.getY(), e, setIndex, viewPortHandler)
                : String.valueOf(e.getY());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getColor());
        paint.setTextSize(set.getValueTextSize() * 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, xToPixel(e.getX()), yToPixel(e.getY() * phaseY) - 8f, paint);
    }
}
