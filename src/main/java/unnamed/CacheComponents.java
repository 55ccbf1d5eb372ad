/*
 * Builds one set of cache, storage and timer components from a Context and CacheConfig, and hands
 * them out through the ComponentProvider getters, which return the same objects on every call.
 */
package unnamed;

import android.content.Context;

public class CacheComponents implements ComponentProvider {
    public final ContextCache cache;
    public final CacheAdapter cacheAdapter;
    public final ConfigStorage storage;
    public final TimerComponent timer;

    public CacheComponents(Context context, CacheConfig cacheConfig) {
        this.cache = new ContextCache(context, cacheConfig);
        // The adapter wraps this same ContextCache instance, so getCache and getCacheAdapter both
        // reach one underlying cache.
        this.cacheAdapter = new CacheAdapter(this.cache);
        this.storage = new ConfigStorage(cacheConfig);
        this.timer = new TimerComponent();
    }

    @Override
    public TimerSource getTimer() {
        return this.timer;
    }

    @Override
    public StorageHandler getStorage() {
        return this.storage;
    }

    @Override
    public CacheHandler getCache() {
        return this.cache;
    }

    @Override
    public CacheHandler getCacheAdapter() {
        return this.cacheAdapter;
    }
}
