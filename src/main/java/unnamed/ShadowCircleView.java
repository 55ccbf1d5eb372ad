/*
 * An ImageView drawn over an oval ShapeDrawable filled with the given colour, which passes the
 * view's own animation start and end events to an optional AnimationListener. When isCircleOnly is
 * true, the shadow comes from platform elevation. The other branch paints a radial-gradient ring
 * through ShadowOvalShape, pads the content by shadowRadius and enlarges the measured size. All
 * offsets scale with screen density.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

public class ShadowCircleView extends ImageView {
    public Animation.AnimationListener animationListener;
    public int shadowRadius;

    public ShadowCircleView(Context context, int backgroundColor) {
        super(context);

        // At density 2: yOffset is (int)3.5 = 3, shadowRadius is 7 and elevation is 8.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int yOffset = (int) (1.75f * density);
        final int xOffset = (int) (0f * density);
        shadowRadius = (int) (3.5f * density);

        ShapeDrawable drawable;

        if (isCircleOnly()) {
            drawable = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4.0f * density);
        } else {
            ShadowOvalShape oval = new ShadowOvalShape(shadowRadius);
            drawable = new ShapeDrawable(oval);
            // The paint's shadow layer is drawn on a software layer, so the view is switched to
            // LAYER_TYPE_SOFTWARE before the shadow is set.
            setLayerType(View.LAYER_TYPE_SOFTWARE, drawable.getPaint());
            drawable.getPaint().setShadowLayer(shadowRadius, xOffset, yOffset, 503316480);
            final int padding = shadowRadius;
            // set padding so the inner image sits correctly within the shadow.
            setPadding(padding, padding, padding, padding);
        }
        // The colour is set after the shape is chosen, so it applies in both branches.
        drawable.getPaint().setColor(backgroundColor);
        ViewCompat.setBackground(this, drawable);
    }

    public final boolean isCircleOnly(){ return true; }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationEnd() {
        // The superclass runs first, then the listener gets the animation that has just finished.
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        // Same forwarding as onAnimationEnd, for the start of the animation.
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adds shadowRadius on each side. For example, a 40x40 measure with radius 7 becomes
        // 54x54.
        if(!isCircleOnly()) setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // Only the paint colour of an existing ShapeDrawable changes, so the oval shape is kept.
        // Any other background is left as it is.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(bgColor);
        }
    }

    public class ShadowOvalShape extends OvalShape {
        public RadialGradient gradient;
        public Paint shadowPaint = new Paint();

        public ShadowOvalShape(int shadowRadius) {
            // Writes the radius to the enclosing view's field. rect() is still empty here, so the
            // first gradient gets width 0 and onResize rebuilds it with the real size.
            ShadowCircleView.this.shadowRadius = shadowRadius;
            updateGradient((int) rect().width());
        }

        public final void updateGradient(int width) {
            // Centred at half the width, fading from the first colour to transparent over
            // shadowRadius, and clamped beyond that.
            gradient =
                    new RadialGradient(width / 2,
                            width / 2,
                            shadowRadius,
                            new int[]{1023410176, 0},
                            null,
                            Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Uses the view's size rather than the shape bounds. With width 54 and radius 7, the
            // shadow circle has radius 27 and the fill circle radius 20.
            final int pWidth = ShadowCircleView.this.getWidth();
            final int pHeight = ShadowCircleView.this.getHeight();
            final int pX = pWidth / 2;
            final int pY = pHeight / 2;
            canvas.drawCircle(pX, pY, pWidth / 2, shadowPaint);
            canvas.drawCircle(pX, pY, pWidth / 2 - shadowRadius, paint);
        }

        @Override
        public void onResize(float width, float height) {
            super.onResize(width, height);
            updateGradient((int) width);
        }
    }
}
