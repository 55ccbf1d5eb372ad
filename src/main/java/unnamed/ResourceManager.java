/*
 * One shared instance that loads drawables by resource id through ContextCompat.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

/**
 * Loads drawables for ResourceCompat.
 */
public final class ResourceManager {
    public static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, int resId) {
        // For an unknown id, Resources throws NotFoundException rather than returning a drawable.
        return ContextCompat.getDrawable(context, resId);
    }
}
