package unnamed;

import android.view.WindowInsets;

/**
 * Window insets passed to a WindowInsetsListener.
 */
public final class WindowInsetsData {
    public final WindowInsets insets;

    public WindowInsetsData(WindowInsets insets) {
        this.insets = insets;
    }
}
