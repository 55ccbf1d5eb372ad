/*
 * Callback that is given a view and its window insets and returns WindowInsetsData for the caller
 * to use.
 */
package unnamed;

import android.view.View;

public interface WindowInsetsListener {

    WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData windowInsets);
}
