/*
 * Draws a horizontal dashed line across the vertical middle of the view, with 4dp dashes and 4dp
 * gaps in a colour from the resources.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.NetworkUtils;
import unnamed.ColorRes;

public class DashedView extends View
{
    public Paint paint;

    public DashedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        int dashWidth = NetworkUtils.dpToPx(getContext(), 4);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(ColorRes.setting_line));
        // The intervals alternate on and off lengths starting with a dash, and phase 0 starts the
        // pattern at the left edge.
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0));
        // The view draws on a software layer, so the dash effect is applied by the software
        // canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width  = getWidth();
        int height = getHeight();
        canvas.drawLine(0, height / 2, width, height / 2, paint);
    }
}
