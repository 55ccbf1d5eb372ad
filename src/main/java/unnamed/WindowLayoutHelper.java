/*
 * Sets a window's display cutout mode field to the given value.
 */
package unnamed;

import android.view.WindowManager;

public abstract class WindowLayoutHelper {

    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int val) {
        layoutParams.layoutInDisplayCutoutMode = val;
    }
}
