/*
 * Holds six integer identifiers for scale and slide animations in mutable public static fields;
 * declaration order differs from numeric order.
 */
package unnamed;

public abstract class FabAnimations {
    public static int fab_scale_up = 2130771998;
    public static int fab_scale_down = 2130771997;
    public static int fab_slide_in_from_right = 2130772000;
    public static int fab_slide_out_to_right = 2130772002;
    public static int fab_slide_in_from_left = 2130771999;
    public static int fab_slide_out_to_left = 2130772001;
}
