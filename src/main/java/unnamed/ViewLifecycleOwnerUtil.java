/*
 * Stores a LifecycleOwner as a tag on a view, after checking that the view is non-null.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewLifecycleOwnerUtil {
    public static final void setViewTreeLifecycleOwner(View view, LifecycleOwner lifecycleOwner) {
        ParameterChecks.checkParameterNotNull(view, "<this>");
        view.setTag(LifecycleViewIds.view_tree_lifecycle_owner, lifecycleOwner);
    }
}
