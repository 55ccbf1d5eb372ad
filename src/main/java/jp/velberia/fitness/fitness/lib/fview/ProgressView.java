/*
 * Fills a bar from the left edge in proportion to progress over max, in the register progress
 * color. setProgress redraws, while setMax only stores the limit, which starts at 1.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;

public class ProgressView extends View {
    public int max = 1;
    public int progress = 0;
    public RectF rect;
    public Paint paint;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint = new Paint();
        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zero progress draws nothing at all.
        if (progress == 0) return;

        int width = getWidth();
        int height = getHeight();
        paint.setColor(getContext().getResources().getColor(ColorRes.register_progress));
        paint.setStyle(Paint.Style.FILL);
        rect.top = 0;
        rect.left = 0;
        rect.bottom = height;
        // Float division keeps fractional widths, e.g. progress 1 of max 3 on a 300-pixel view
        // gives 100.
        rect.right = width * ((float)progress / (float)max);
        canvas.drawRect(rect, paint);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // Values above max are dropped rather than clamped, so the previous progress stays shown.
        if (progress > max) return;

        this.progress = progress;
        invalidate();
    }
}
