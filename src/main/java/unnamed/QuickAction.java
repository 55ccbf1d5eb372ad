package unnamed;

import android.transition.ChangeBounds;

/**
 * Transition of view bounds.
 */
public class QuickAction extends ChangeBounds {
}
