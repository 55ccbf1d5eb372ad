// Part of the stand-in for the tutorial overlay library (no registry serves it): geometry helper
// used by HighlightBuilder.
package unnamed;

import android.graphics.Rect;
import android.view.View;

public class ViewUtils {

    /** The child's bounds in the parent's coordinates, both measured in the window. */
    public static Rect getRectInParent(View parent, View child) {
        int[] parentLocation = new int[2];
        int[] childLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        child.getLocationInWindow(childLocation);
        int left = childLocation[0] - parentLocation[0];
        int top = childLocation[1] - parentLocation[1];
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }
}
