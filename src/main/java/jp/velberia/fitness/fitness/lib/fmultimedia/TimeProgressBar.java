/*
 * View that shows elapsed time across consecutive segments. setTimes turns durations into each
 * segment's share of the total. setSegmentOffset marks the current segment and the time into it.
 * onDraw fills all segments before the current one plus the offset's share, then draws a divider
 * at each segment's end.
 */
package jp.velberia.fitness.fitness.lib.fmultimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.ColorRes;

public class TimeProgressBar extends View {
    /**
     * Each segment's own duration as passed to setTimes, not a running sum.
     */
    private ArrayList cumulativeTimes = new ArrayList();
    private float total = 0.f;
    private int segment = 0;
    private float offset = 0.f;
    /**
     * Each duration divided by total, so the entries add up to 1.
     */
    private ArrayList segmentWeights = new ArrayList();

    public void setSegmentOffset(int segment, float offset) {
        // Segments past the end of the stored times are ignored.
        if (segment >= cumulativeTimes.size())
            return;
        this.segment = segment;
        this.offset = offset;
        // Both values are stored either way, but an offset beyond that segment's duration skips
        // invalidate, so it appears only at the next redraw.
        if (offset > (float) cumulativeTimes.get(segment))
            return;
        invalidate();


    }

    public float getOffset() {
        return offset;

    }

    private Paint paint;

    private RectF bounds;

    public void init() {
        paint = new Paint();
        bounds = new RectF();
    }

    public TimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setTimes has supplied at least one value.
        if (segmentWeights.size() == 0)
            return;
        int width = getWidth();
        int height = getHeight();
        paint.setColor(getResources().getColor(ColorRes.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
        if (segment == 0) {
            bounds.top = 0;
            bounds.left = 0;
            bounds.bottom = height;
            bounds.right = 0;
        } else {
            // Example: times {30, 60, 90} give weights 1/6, 1/3 and 1/2. Segment 1 with offset 30
            // fills width/6 here, then adds 30/180 of the width, ending at width/3.
            float percent = 0;
            for (int i = 0; i != segment; i++)
                percent += (float) segmentWeights.get(i);
            bounds.top = 0;
            bounds.left = 0;
            bounds.bottom = height;
            bounds.right = width * percent;
            canvas.drawRect(bounds, paint);
        }
        bounds.top = 0;
        bounds.left = bounds.right;
        bounds.bottom = height;
        bounds.right = bounds.left + offset / total * width;
        canvas.drawRect(bounds, paint);

        paint.setColor(getResources().getColor(ColorRes.timeProgressLine));
        paint.setStrokeWidth(3);
        float percent = 0;
        for (Object f : segmentWeights) {
            percent += (float) f;
            // For the example above, lines fall at width/6, width/2 and width, so the last one
            // sits on the right edge.
            float finalWidth = percent * width;
            canvas.drawLine(finalWidth, 0, finalWidth, height, paint);
        }
    }

    public void setTimes(int[] times) {
        total = 0.f;
        cumulativeTimes.clear();
        segmentWeights.clear();
        for (int i : times) {
            cumulativeTimes.add((float) i);
            total += i;
        }
        for (Object f : cumulativeTimes) {
            segmentWeights.add((float) f / total);
        }
        invalidate();

    }

}
