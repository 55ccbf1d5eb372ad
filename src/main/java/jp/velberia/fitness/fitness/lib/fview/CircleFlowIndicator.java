/*
 * Page indicator drawn as a centred row of dots, one per page of the attached ViewFlow or three
 * when none is attached, with a marker dot for the current page. Through its FlowListener
 * callbacks the marker jumps on page selection in snap mode, or otherwise slides with the scroll
 * offset. Either callback makes the view visible. When fadeOut is positive it also starts or
 * restarts a background FadeTask; once the count completes, a fade-out animation plays and the
 * view is hidden. Colours and fill or stroke style come from XML attributes, while radii and
 * spacing are fixed from 4dp.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import unnamed.NetworkUtils;
import unnamed.ColorRes;
import unnamed.Styleable;

public class CircleFlowIndicator extends View implements FlowListener,
        Animation.AnimationListener {

    /**
     * Values read from the activeType and inactiveType attributes.
     */
    private static final int FLOW_TYPE_STROKE = 0;
    private static final int FLOW_TYPE_FILL = 1;

    public ViewFlow viewFlow;

    public float dotRadius = 4.0f;
    public float inactiveRadius = 4.0f;
    public float activeRadius = 4.0f;
    public float spacing = 4.0f;

    /**
     * Number of 1ms sleep steps before the fade starts; 0 disables fading.
     */
    public int fadeOut = 0;

    public final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Latest scroll position and page width from the flow; their ratio places the sliding marker.
     */
    public int scrollOffset = 0;
    public int selectedIndex = 0;
    public int childWidth = 0;

    public FadeTask fadeTask;
    public Animation fadeAnimation;
    public Animation.AnimationListener animationListener = this;

    public boolean centered = false;
    public boolean snap = false;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CircleFlowIndicator);
        int activeType = a.getInt(Styleable.CircleFlowIndicator_activeType, FLOW_TYPE_FILL);
        int activeColor = a.getColor(Styleable.CircleFlowIndicator_activeColor, getResources().getColor(ColorRes.point_active));
        int inactiveType = a.getInt(Styleable.CircleFlowIndicator_inactiveType, FLOW_TYPE_STROKE);
        int inactiveColor = a.getColor(Styleable.CircleFlowIndicator_inactiveColor, getResources().getColor(ColorRes.point_inactive));

        // All three radii are 4dp, and centre-to-centre spacing is 4dp plus a diameter, leaving a
        // 4dp gap between dots.
        float radius = NetworkUtils.dpToPx(context, 4);
        dotRadius = radius;
        activeRadius = radius;
        inactiveRadius = radius;
        spacing = NetworkUtils.dpToPx(context, 4) + (activeRadius * 2);

        fadeOut = a.getInt(Styleable.CircleFlowIndicator_fadeOut, 0);

        centered = a.getBoolean(Styleable.CircleFlowIndicator_centered, false);
        snap = a.getBoolean(Styleable.CircleFlowIndicator_snap, false);
        a.recycle();

        setupPaints(activeColor, inactiveColor, activeType, inactiveType);

    }

    public final void setupPaints(int activeColor, int inactiveColor, int activeType, int inactiveType) {

        // A stroke straddles the circle outline, so a stroked dot's radius shrinks by half the
        // stroke width to keep its outer edge in place; a stroke width of 0 is replaced by 1 /
        // density.
        if (inactiveType != FLOW_TYPE_FILL) {

            inactivePaint.setStyle(Paint.Style.STROKE);

            float strokeWidth = inactivePaint.getStrokeWidth();

            if (strokeWidth == 0.0f) {
                strokeWidth = (1 / getResources().getDisplayMetrics().density);
            }

            // Adjust radius to fit stroke width
            inactiveRadius -= strokeWidth / 2.0f;

        } else {
            inactivePaint.setStyle(Paint.Style.FILL);

        }

        inactivePaint.setColor(inactiveColor);

        if (activeType != FLOW_TYPE_STROKE) {
            activePaint.setStyle(Paint.Style.FILL);
        } else {
            activePaint.setStyle(Paint.Style.STROKE);

            float strokeWidth = inactivePaint.getStrokeWidth();

            if (strokeWidth == 0.0f) {
                strokeWidth = (1 / getResources().getDisplayMetrics().density);
            }

            // Adjust radius to fit stroke width
            activeRadius -= strokeWidth / 2.0f;

        }

        activePaint.setColor(activeColor);
    }

    public final int measureHeight(int measureSpec) {

        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An exact spec is used as given; otherwise the height is one dot diameter plus vertical
        // padding plus one pixel, capped by an AT_MOST limit.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {

            result = (int) (2 * dotRadius + getPaddingTop() + getPaddingBottom() + 1);

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    public final int measureWidth(int measureSpec) {

        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The width fits count dots as one diameter plus count - 1 spacings plus horizontal
            // padding: 3 dots of radius 8 with spacing 24 give 64 plus padding.
            int count = 3;

            if (viewFlow != null) {
                count = viewFlow.getViewsCount();
            }

            result = (int) (getPaddingLeft() + getPaddingRight() + (2 * dotRadius) + (count - 1) * spacing);

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Does nothing unless fadeOut is positive. Under the lock, a running task is kept and its
     * counter zeroed, which postpones the fade; a new task starts only when none is running.
     */
    public final void startFade() {
        if (fadeOut > 0) {
            synchronized (this) {
                if (fadeTask == null || !fadeTask.running) {
                    fadeTask = new FadeTask();
                    fadeTask.execute();
                } else {
                    fadeTask.reset();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int h, int v, int oldh, int oldv) {
        // Scroll state is recorded even in snap mode, but only non-snap mode shows, restarts the
        // fade and redraws here.
        scrollOffset = h;
        childWidth = this.viewFlow.getChildWidth();

        if (!snap) {
            setVisibility(VISIBLE);
            startFade();
            invalidate();
        }


    }

    @Override
    public void onPageSelected(View view, int position) {
        // The selected index is always stored, but only snap mode shows, restarts the fade and
        // redraws here.
        selectedIndex = position;

        if (snap) {
            setVisibility(VISIBLE);
            startFade();
            invalidate();
        }
    }

    /**
     * Counts steps off the UI thread, sleeping 1ms each, until the count reaches fadeOut.
     * Increments run under the same lock startFade takes, so a reset does not interleave with an
     * increment.
     */
    public class FadeTask extends AsyncTask<Void, Void, Void> {

        public int elapsed = 0;

        public boolean running = true;

        public void reset() {
            elapsed = 0;
        }

        @Override
        public Void doInBackground(Void... params) {
            while (running) {
                try {
                    Thread.sleep(1);
                    synchronized (CircleFlowIndicator.this) {
                        elapsed++;
                        // The check is for equality because reset drops elapsed back to 0, and the
                        // count must climb to fadeOut again.
                        if (elapsed == fadeOut) {
                            running = false;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread. The fade ends in onAnimationEnd, which makes the view GONE
            // until the next scroll or selection. A task replaced by a newer one does not fade.
            if (fadeTask != this) {
                return;
            }
            fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

            fadeAnimation.setAnimationListener(animationListener);

            startAnimation(fadeAnimation);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = 3;

        if (viewFlow != null) {
            count = viewFlow.getViewsCount();
        }

        int paddingLeft = getPaddingLeft();
        // horizontal offset that centers the row of dots
        float offset = (getWidth() - paddingLeft * 2 - spacing * (count - 1) - dotRadius * 2) / 2;
        // With width 200, no padding, 3 dots, radius 8 and spacing 24, offset is (200 - 48 - 16) /
        // 2 = 68, so the dots sit at x 76, 100 and 124 with 68 px free on each side.
        float x = paddingLeft + dotRadius;
        float y = getPaddingTop() + dotRadius;

        for (int iLoop = 0; iLoop < count; iLoop++) {
            // An inactive dot is drawn for every page, and the marker is drawn over one of them.
            canvas.drawCircle(x + iLoop * spacing + offset, y, inactiveRadius, inactivePaint);
        }

        // Snap mode puts the marker on the selected dot. Otherwise it moves one spacing per page
        // width scrolled: a 1080 px page scrolled 540 px with spacing 24 moves it 12 px, halfway
        // between dots 0 and 1. With no page width known, it stays on the first dot.
        float cx = 0;

        if (snap)
            cx = selectedIndex * spacing;
        else if (childWidth != 0)
            cx = (scrollOffset * spacing / childWidth);
        canvas.drawCircle(x + cx + offset, y, activeRadius, activePaint);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The fill colour goes to the marker paint and the stroke colour to the other dots' paint,
     * whichever style each paint has.
     */
    public void setFillColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        // Attaching a flow starts the fade countdown when fading is enabled and takes the page
        // width that the sliding marker divides by.
        startFade();
        this.viewFlow = view;
        childWidth = view.getChildWidth();
        invalidate();

    }
}
