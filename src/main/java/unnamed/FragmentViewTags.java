/*
 * Republishes the fragment library's view tag ids as mutable static ints, read from
 * androidx.fragment.R.id when this class is initialized.
 */
package unnamed;

/**
 * View tag ids used by the fragment library.
 */

public abstract class FragmentViewTags {

    public static int fragment_container_view_tag =
            androidx.fragment.R.id.fragment_container_view_tag;

    public static int special_effects_controller_view_tag =
            androidx.fragment.R.id.special_effects_controller_view_tag;

    public static int visible_removing_fragment_view_tag =
            androidx.fragment.R.id.visible_removing_fragment_view_tag;
}
