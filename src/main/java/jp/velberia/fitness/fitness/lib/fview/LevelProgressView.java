/*
 * Draws a horizontal bar whose filled width is progress over max times the view width, with
 * optional black text centred on top. setProgress and setText redraw, but setMax only stores the
 * limit, so a new max shows on the next redraw, such as the one setProgress starts.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;

public class LevelProgressView extends View {
    public Paint paint;
    public String text;
    public RectF rect;
    public int progress = 0;
    public int max = 0;

    public LevelProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until max is positive, which also keeps the width division below from
        // dividing by zero; negative progress draws nothing too.
        if (max <= 0 || progress < 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        paint.setColor(getResources().getColor(ColorRes.level_progress));
        // Progress above max is clamped and written back to the field, so the bar never grows
        // wider than the view.
        if (progress > max) {
            progress = max;
        }

        rect.top = 0;
        rect.left = 0;
        // Integer math multiplies before dividing, e.g. progress 3, width 200 and max 8 give 600 /
        // 8 = 75 pixels.
        rect.right = progress * width / max;
        rect.bottom = height;
        canvas.drawRect(rect, paint);

        if (!TextUtils.isEmpty(text)) {
            paint.setColor(getResources().getColor(ColorRes.black));
            paint.setTextSize(height / 2);
            int textWidth = (int) paint.measureText(text, 0, text.length());
            // Text size is half the height and the baseline sits at three quarters of it, e.g.
            // height 40 gives size 20 and baseline 30; x centres the measured text.
            canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + (height / 2) / 2, paint);
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
