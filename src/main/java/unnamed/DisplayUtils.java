/*
 * Converts dp to pixels by the system display density: 8dp at density 2.0 gives 16px.
 */
package unnamed;

import android.content.res.Resources;

public abstract class DisplayUtils {
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
