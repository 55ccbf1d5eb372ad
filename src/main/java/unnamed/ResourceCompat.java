/*
 * Gives static access to color state lists through AndroidX ContextCompat, and to drawables
 * through the shared ResourceManager instance.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public abstract class ResourceCompat {
    public static ColorStateList getColorStateList(Context context, int i) {
        return ContextCompat.getColorStateList(context, i);
    }

    public static Drawable getDrawable(Context context, int i) {
        return ResourceManager.getInstance().getDrawable(context, i);
    }
}
