/*
 * Draws one stroked, anti-aliased circle in the primary color; init builds the paint once and
 * onDraw reuses it.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;

public class IncompleteCircleView extends View {
    public Paint paint;

    public IncompleteCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public final void init() {
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(ColorRes.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getWidth() / 2.0f;
        // Both centre coordinates come from half the width, so the view is expected to be square;
        // the 4-pixel inset keeps the 4-pixel stroke inside the bounds.
        canvas.drawCircle(radius, radius, radius - 4.0f, paint);
    }
}
