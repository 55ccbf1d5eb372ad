package unnamed;

/**
 * The lifecycle library's view tag id.
 */
public final class LifecycleViewIds {
    public static int view_tree_lifecycle_owner = androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner;
}
