// Stand-in for the tutorial overlay library's page listener (no registry serves the library):
// called with the page's inflated hint layout, once it is on screen.
package unnamed;

import android.view.View;

public interface TutorialListener {
    void onLayoutInflated(View view);
}
