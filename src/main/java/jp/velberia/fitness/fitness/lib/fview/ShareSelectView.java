/*
 * Draws a stroked outline around the whole view and, unless single mode is on, a thinner vertical
 * line that splits it in half. setEnable chooses the outline color, the primary color or the
 * disabled one, and setIsSingle toggles the divider; both redraw.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;

public class ShareSelectView extends View {
    public RectF rect;
    public Paint paint;
    public boolean single = false;

    public ShareSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public final void init() {
        paint = new Paint();
        // The color is set only in setEnable, so until that is called the paint keeps the default
        // Paint color, black.
        paint.setStyle(Paint.Style.STROKE);
        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The stroke width is reset on each draw because the divider below leaves it at 5.
        paint.setStrokeWidth(10);
        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = height;

        // The 10-pixel stroke is centred on the view's edges, so only half of it falls inside the
        // view.
        canvas.drawRect(rect, paint);

        if (!single) {
            paint.setStrokeWidth(5);
            canvas.drawLine(width / 2.0f, 0, width / 2.0f, height, paint);
        }
    }

    public void setEnable(boolean enable) {
        Resources resources = getContext().getResources();
        paint.setColor(enable ? resources.getColor(ColorRes.colorPrimary) : resources.getColor(ColorRes.button_disable));
        invalidate();
    }

    public void setIsSingle(boolean singleFlag) {
        this.single = singleFlag;
        invalidate();
    }
}
