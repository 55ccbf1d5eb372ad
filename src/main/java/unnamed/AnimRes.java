package unnamed;

/**
 * Animation resource ids (type byte 0x01), beside FabAnimations' numbers.
 * Not final, as in the other holders. res/values/public.xml pins each defined animation to its number here.
 */
public abstract class AnimRes {
    public static int anim_grid = 0x7f010040;
}
