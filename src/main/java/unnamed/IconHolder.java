/*
 * Declares a read and write icon slot as a drawable setter and getter.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface IconHolder {
    void setIcon(Drawable icon);
    Drawable getIcon();
}
