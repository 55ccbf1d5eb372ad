/*
 * Draws a progress ring: a full track in the background color, then a primary-color arc sweeping
 * clockwise from the top up to animProgress, with a filled dot at its end. Setting progress, or
 * max with animation, resets animProgress to zero and starts ProgressHandler. Every 17 ms the
 * handler moves animProgress toward progress and redraws until it reaches the target. init sizes
 * the margin and strokes once from the screen width.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import unnamed.NetworkUtils;
import unnamed.ColorRes;

public class StepProgressView extends View {
    public Paint paint;
    public RectF rect;
    public ProgressHandler handler;
    public int max = 0;
    public int progress = 0;
    public int animProgress = 0;

    public int strokeWidth = 0;
    public int activeStrokeWidth = 0;
    public int margin = 0;

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        handler = new ProgressHandler(this);

        // Margin is one forty-fifth of the screen width and the strokes are four and six fifths of
        // it, e.g. a width of 1080 gives margin 24, stroke 19 and active stroke 28 by integer
        // division.
        int screenWidth = NetworkUtils.getScreenWidth(this.getContext());
        margin = screenWidth / 45;
        strokeWidth = 4 * margin / 5;
        activeStrokeWidth = 6 * margin / 5;
    }

    public void setMaxAndAnimate(int max, boolean animate) {
        this.max = max;

        // Animating restarts the sweep from zero toward the stored progress; otherwise the view
        // just redraws with the new max.
        if (animate) {
            animProgress = 0;
            startAnimation();
        } else {
            invalidate();
        }
    }

    public final void startAnimation() {
        // Queued frames are removed first, so repeated calls keep a single animation loop running.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 17); // about 60 fps
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The ring sits in a centred square, e.g. width 300 and height 200 give diff 50; margin
        // keeps the stroke and the end dot inside the view.
        int diff = (width - height) / 2;
        rect.left = diff + margin;
        rect.top = margin;
        rect.right = width - margin - diff;
        rect.bottom = height - margin;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(ColorRes.background));
        paint.setStrokeWidth(strokeWidth);

        canvas.drawArc(rect, -90, 360, false, paint);

        // When max or animProgress is zero only the track is drawn, which also avoids dividing by
        // zero below.
        if (max == 0 || animProgress == 0) return;

        paint.setColor(getContext().getResources().getColor(ColorRes.colorPrimary));
        paint.setStrokeWidth(activeStrokeWidth);

        // The sweep angle uses integer math, e.g. animProgress 30 of max 120 gives 90 degrees.
        canvas.drawArc(rect, -90, 360 * animProgress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);

        float cRadius = (rect.bottom - rect.top) / 2f;
        // The angle starts a quarter turn back so zero progress sits at the top, matching the
        // arc's -90 start; the dot lies on the ring at half the rect height from the centre and
        // has radius margin.
        double rad = 2 * Math.PI * animProgress / max - Math.PI / 2;
        canvas.drawCircle(width / 2 + cRadius * ((float)Math.cos(rad)),
                height / 2 + cRadius * ((float)Math.sin(rad)), margin, paint);
    }

    public void setProgress(int progress) {
        // Progress is clamped to max when set, and the sweep always replays from zero.
        this.progress = progress > max ? max : progress;
        animProgress = 0;
        startAnimation();
    }

    public static class ProgressHandler extends Handler {
        /**
         * The view is held through a weak reference, so queued messages do not keep it reachable;
         * once it is collected, messages are ignored.
         */
        public WeakReference owner;
        public ProgressHandler(StepProgressView view) {
            owner = new WeakReference(view);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            StepProgressView view = (StepProgressView)owner.get();
            if (view == null) return;

            if (msg.what == 0) {
                view.invalidate();
                // Each frame adds 1, or a twenty-fifth of the target once that reaches 25, so
                // large targets finish in about 25 frames, e.g. target 100 steps by 4. Overshoot
                // is clamped to the target, and the loop ends because no further message is sent.
                int step = view.getProgress() < 25 ? 1 : view.getProgress() / 25;
                view.setAnimProgress(view.getAnimProgress() + step);
                if (view.getAnimProgress() > view.getProgress()) {
                    view.setAnimProgress(view.getProgress());
                    view.invalidate();
                } else {
                    sendEmptyMessageDelayed(0, 17);
                }
            }
        }
    }

    int getProgress() {
        return progress;
    }

    int getAnimProgress() {
        return animProgress;
    }

    void setAnimProgress(int progress) {
        this.animProgress = progress;
    }
}
