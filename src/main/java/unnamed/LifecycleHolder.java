/*
 * Lets an implementer hand out its androidx Lifecycle through a single getter.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public interface LifecycleHolder {
   Lifecycle getLifecycle();
}
