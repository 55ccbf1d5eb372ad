/*
 * Crops a bitmap to a circle. It takes the centred square of the shorter side, then draws a circle
 * filled with the source through a shader into a square bitmap from Glide's pool, or a new one.
 * getId names the transformation for Glide.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops the image to a circle: a square of the shorter side, centred,
 * with everything outside the inscribed circle transparent.
 */
public class CircleTransformation extends BitmapTransformation {

    public CircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 300x200 source gives size 200, left 50 and top 0, so the middle 200x200
        // square is used.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int left = (toTransform.getWidth() - size) / 2;
        int top = (toTransform.getHeight() - size) / 2;
        // Reuses a pooled bitmap when one of that size and config is free; a new one is created
        // only when the pool returns null.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the shader so the square's top-left corner lands on the result's origin; CLAMP
        // tiling covers any edge pixels.
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // The circle is inscribed in the square, and anti-aliasing smooths its edge.
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id to tell this transformation apart in its cache keys.
        return "unnamed.CircleTransformation";
    }
}
