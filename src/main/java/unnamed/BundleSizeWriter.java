/*
 * Static helpers that put a Size or SizeF into a Bundle under the given key; the shared INSTANCE
 * holds no state.
 */
package unnamed;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

public final class BundleSizeWriter {

    public static final BundleSizeWriter INSTANCE = new BundleSizeWriter();

    public static final void putSize(Bundle bundle, String key, Size value) {
        bundle.putSize(key, value);
    }

    public static final void putSizeF(Bundle bundle, String key, SizeF value) {
        bundle.putSizeF(key, value);
    }
}
