/*
 * Pairs an Android context with a cache configuration, both fixed once by the constructor; the
 * class adds no behavior of its own.
 */
package unnamed;

import android.content.Context;

/**
 * Cache bound to a context.
 */
public class ContextCache implements CacheHandler {
    public final Context context;
    public final CacheConfig config;

    public ContextCache(Context context, CacheConfig config) {
        this.context = context;
        this.config = config;
    }
}
