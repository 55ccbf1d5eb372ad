package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that is zoomed with two fingers or a double tap and moved by dragging. Once a border
 * (the crop frame of TrimView) is set, the image always covers it; setCropValues then gives the
 * part of the bitmap inside the border.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4.0F;
    private static final float DOUBLE_TAP_ZOOM = 2.0F;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private Bitmap bitmap;
    private RectF border;
    private float minScale = 1.0F;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fitted size and a closer view around the tapped point.
                float scale = getScale();
                float target = scale > minScale * 1.01F ? minScale : minScale * DOUBLE_TAP_ZOOM;
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        fit();
    }

    /** The frame, in view pixels, that the image must cover and that is cropped. */
    public void setBorder(RectF frame) {
        border = new RectF(frame);
        fit();
    }

    /** Fills x, y, width and height of the bordered part in bitmap pixels. */
    public void setCropValues(int[] cropValues) {
        RectF area = new RectF(border != null ? border : new RectF(0, 0, getWidth(), getHeight()));
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapRect(area);
        cropValues[0] = Math.round(area.left);
        cropValues[1] = Math.round(area.top);
        cropValues[2] = Math.round(area.width());
        cropValues[3] = Math.round(area.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private RectF frame() {
        return border != null ? border : new RectF(0, 0, getWidth(), getHeight());
    }

    /** Scales the image to the smallest size covering the frame (or fitting the view) and centres it there. */
    private void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF frame = frame();
        float scaleX = frame.width() / bitmap.getWidth();
        float scaleY = frame.height() / bitmap.getHeight();
        minScale = border != null ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2,
                frame.centerY() - bitmap.getHeight() * minScale / 2);
        setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInside();
    }

    /** Moves the image back so that it covers the frame, or is centred where it is smaller. */
    private void keepInside() {
        if (bitmap == null) {
            return;
        }
        RectF frame = frame();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        if (image.width() <= frame.width()) {
            dx = frame.centerX() - image.centerX();
        } else if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.height() <= frame.height()) {
            dy = frame.centerY() - image.centerY();
        } else if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
