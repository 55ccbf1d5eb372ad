package unnamed;

import android.transition.Fade;

/**
 * Fade transition; mode 1 fades in, 2 fades out.
 */
public class ItemSetting extends Fade {
    public ItemSetting(int mode) {
        super(mode);
    }
}
