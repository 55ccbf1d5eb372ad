/*
 * An abstract ViewGroup base declaring an empty nested abstract ChildConfig class.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class ChartLayout extends ViewGroup {

    public abstract static class ChildConfig {
    }

    protected ChartLayout() {
        super(null);
    }
}
