/*
 * Draws a goal-progress bar. The whole view is first filled with the background colour. With no
 * goal set, a centred hint is drawn; otherwise a primary-coloured bar shows the progress
 * percentage, with a percent label inside the bar and a remaining-amount text in the empty part.
 * setMax and setProgress each store a value and invalidate, so onDraw repaints with whatever pair
 * is current, in either order.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;
import unnamed.StringResourceIds;

public class AimView extends View
{
    public Paint paint;
    public RectF rect;
    public int max = 0;
    public int progress = 0;

    public AimView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(getContext().getResources().getColor(ColorRes.background));
        paint.setStyle(Paint.Style.FILL);
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        canvas.drawRect(rect, paint);

        // Text size is half the view height (integer division), and both baselines sit at three
        // quarters of the height: height 40 gives size 20 and baseline 30.
        paint.setTextSize(height / 2);

        // A max of zero means no goal, and it also keeps the ratio below from dividing by zero.
        if (max == 0) {
            paint.setColor(getContext().getResources().getColor(ColorRes.colorPrimary));
            String hint = getContext().getString(StringResourceIds.workout_aim_hint);
            int hintWidth = (int) paint.measureText(hint, 0, hint.length());
            canvas.drawText(hint, width / 2 - hintWidth / 2, height / 2 + height / 2 / 2, paint);
        } else {

            // The float ratio is truncated to a whole percent: progress 3 of max 8 gives 37.5,
            // stored as 37.
            int progresRatio = (int) ((float) progress / max * 100);
            String leftText = String.valueOf(progresRatio) + "%";
            String rightText = getContext().getString(StringResourceIds.workout_aim_right_hint, max - progress);

            paint.setColor(getContext().getResources().getColor(ColorRes.colorPrimary));
            // Above 100 percent the bar is capped at the full width; top and bottom still span the
            // full height from the background fill.
            rect.right = progresRatio > 100 ? width : width * progresRatio / 100;
            canvas.drawRect(rect, paint);

            int leftWidth = (int) paint.measureText(leftText);
            int rightWidth = (int) paint.measureText(rightText);

            // Each label is drawn only if it fits its own part, the percent centred in the filled
            // part and the remaining text centred in the empty part.
            if (leftWidth < rect.right) {
                paint.setColor(getContext().getResources().getColor(ColorRes.white));
                canvas.drawText(leftText, (rect.right - leftWidth) / 2, (height + height / 2) / 2, paint);
            }
            if (rightWidth < width - rect.right) {
                paint.setColor(getContext().getResources().getColor(ColorRes.colorPrimary));
                canvas.drawText(rightText, rect.right + (width - rect.right - rightWidth) / 2, (height + height / 2) / 2, paint);
            }
        }

    }


    public void setMax(int max) {
        this.max = max;
        invalidate();
    }
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
