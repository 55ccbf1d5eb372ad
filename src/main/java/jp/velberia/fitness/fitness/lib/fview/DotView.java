/*
 * Draws a centred row of count dots, with the dot at position in the active colour and the rest in
 * the inactive colour. Dot diameter is the view height minus vertical padding, and the dots are
 * 8dp apart; setCount, setPosition and setColors update the state and redraw.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.NetworkUtils;
import unnamed.ColorRes;

public class DotView extends View
{
    public Paint paint;
    public int count = 1;
    public int position = 0;
    /**
     * Both fields hold colour resource ids, which are resolved through the resources on every
     * draw.
     */
    public int activeColor = ColorRes.point_active;
    public int inactiveColor = ColorRes.point_inactive;

    public DotView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(inactiveColor));
    }

    public void setColors(int colorA, int colorI) {
        activeColor = colorA;
        inactiveColor = colorI;
        paint.setColor(getContext().getResources().getColor(inactiveColor));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float width  = getWidth();
        float height = getHeight();

        float circleWidth = height - getPaddingTop() - getPaddingBottom();
        // Total row width is count diameters plus count - 1 gaps: 3 dots of 20 px with 16 px gaps
        // give 92, and the row starts at width / 2 minus half of that.
        float dotsWidth = 0f;
        for (int counter = 0; counter != count; counter ++) {
            dotsWidth += circleWidth;
            if (counter != count - 1)
                dotsWidth += NetworkUtils.dpToPx(getContext(), 8);
        }

        for (int counter = 0; counter != count; counter ++) {
            paint.setColor(getContext().getResources().getColor(position == counter ? activeColor : inactiveColor));
            float x = width / 2 - dotsWidth / 2 + counter * (NetworkUtils.dpToPx(getContext(), 8) + circleWidth);
            canvas.drawCircle(x + circleWidth / 2, height / 2, circleWidth / 2, paint);
        }
    }


    public void setCount(int count) {
        this.count = count;
        // Changing the count moves the active dot back to the first one.
        position = 0;
        invalidate();
    }

    public void setPosition(int position) {
        // A position at or past count is ignored, and the current dot stays active.
        if (position >= count) return;
        this.position = position;
        invalidate();
    }
}
