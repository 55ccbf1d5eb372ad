/*
 * Receives the callbacks of an image load: before it starts, on success with its source, and on
 * failure.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageTarget {
    void onBitmapFailed(Drawable drawable);

    void onBitmapLoaded(Bitmap bitmap, ImageManager.LoadSource loadSource);

    void onPrepareLoad(Drawable drawable);
}
