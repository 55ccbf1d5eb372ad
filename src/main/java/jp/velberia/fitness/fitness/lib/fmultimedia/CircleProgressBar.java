/*
 * View that draws a circular progress meter: a filled disc, a white full ring, a primary-colour
 * arc for progress out of max, and centred text. Setting progress or text triggers a redraw.
 * setMax does not, so a new max shows only at the next redraw.
 */
package jp.velberia.fitness.fitness.lib.fmultimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;

public class CircleProgressBar extends View {
    private Paint paint;

    private RectF arcBounds;

    private float progress = 0;

    private float max = 100.f;

    public void setMax(float max) {
        this.max = max;
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float percent) {
        this.progress = percent;
        invalidate();

    }

    public float getProgress() {
        return progress;
    }

    private String text = "";

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void init() {
        paint = new Paint();
        arcBounds = new RectF();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Drawing uses the smaller side as a square anchored at the top-left corner.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        paint.setAntiAlias(true);
        canvas.drawColor(Color.TRANSPARENT);

        // The 9 px inset is half the 8 px stroke plus a 5 px margin, which keeps the ring inside
        // the disc.
        arcBounds.left = 9;
        arcBounds.top = 9;
        arcBounds.right = width - 4 - 5;
        arcBounds.bottom = height - 4 - 5;

        paint.setColor(getResources().getColor(ColorRes.actionProgressBack));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);

        paint.setColor(getResources().getColor(ColorRes.white));
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        paint.setColor(getResources().getColor(ColorRes.colorPrimary));
        // Starts at 12 o'clock (-90°) and sweeps clockwise; for example, progress 25 of max 100
        // sweeps 90°.
        canvas.drawArc(arcBounds, -90, progress / max * 360, false, paint);


        paint.setStrokeWidth(2);
        // Integer division: a 100 px view gives 100/5*2 = 40 px text with the baseline at 50 +
        // 40/3 = 63, which roughly centres the glyphs vertically.
        int fontSize = (int) (height / 5 * 2);
        paint.setTextSize(fontSize);
        paint.setColor(getResources().getColor(ColorRes.white));
        int textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);

        canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + fontSize / 3, paint);

    }
}
