/*
 * Draws a crop overlay: a white-outlined frame, with the areas outside it filled in the trim
 * color. In single mode the frame is a square as wide as the view, centred vertically; otherwise
 * it is a full-height frame half the height wide, centred horizontally. The frame's bounds are
 * handed to a PreDrawCallback once.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;

public class TrimView extends View {
    public Paint paint;
    public RectF rect;
    public boolean single = true;
    public int offset;
    public PreDrawCallback callback;
    public boolean preDrawPending = true;

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public final void init() {
        offset = 0;
        paint = new Paint();
        rect = new RectF();
        paint.setStrokeWidth(6);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Drawing is skipped unless the width lies between half the height and the full height, so
        // both frame shapes fit inside the view.
        if (width > height || width < height / 2)
            return;

        if (single) {
            // E.g. width 300 and height 500 give offset 100: masks cover y 0–100 and 400–500, and
            // the frame spans 100–400.
            offset = (height - width) / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getContext().getResources().getColor(ColorRes.trim_view_color));
            // The masks are inset 3 pixels from the sides, half the 6-pixel stroke.
            rect.left = 3;
            rect.right = width - 3;
            rect.top = 0;
            rect.bottom = offset;
            canvas.drawRect(rect, paint);
            rect.top = offset + width;
            rect.bottom = height;
            canvas.drawRect(rect, paint);
            rect.top = offset;
            rect.bottom = offset + width;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getContext().getResources().getColor(ColorRes.white));
            canvas.drawRect(rect, paint);
        } else {
            // E.g. width 400 and height 600 give a frame width of 300 and offset 50, so masks
            // cover x 0–50 and 350–400.
            offset = (width - height / 2) / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getContext().getResources().getColor(ColorRes.trim_view_color));
            rect.top = 3;
            rect.bottom = height - 3;
            rect.left = 0;
            rect.right = offset;
            canvas.drawRect(rect, paint);
            rect.left = offset + height / 2;
            rect.right = width;
            canvas.drawRect(rect, paint);
            rect.left = offset;
            rect.right = offset + height / 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getContext().getResources().getColor(ColorRes.white));
            canvas.drawRect(rect, paint);
        }

        // The callback fires only once per view, on the first draw after it is set that passes the
        // size check, because preDrawPending never returns to true. It gets a fresh RectF holding
        // the frame without the 3-pixel inset.
        if (callback != null && preDrawPending) {
            preDrawPending = false;
            RectF rect = new RectF();
            if (single) {
                rect.set(0, offset, width, offset + width);
            } else {
                rect.set(offset, 0, offset + height / 2, height );
            }
            callback.onPreDraw(rect);
        }

    }

    public void setIsSingle(boolean singleFlag) {
        this.single = singleFlag;
        invalidate();
    }

    public void setPreDraw(PreDrawCallback callback) {
        // Setting a callback does not redraw, so it runs on the next draw that happens.
        this.callback = callback;
    }

    public interface PreDrawCallback {
        void onPreDraw(RectF rect);
    }
}
