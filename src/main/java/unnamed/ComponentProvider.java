/*
 * Declares four getters: a timer, a storage, and two CacheHandler views, one of them named for the
 * adapter.
 */
package unnamed;

/**
 * The parts CacheComponents provides.
 */
public interface ComponentProvider {
    TimerSource getTimer();

    StorageHandler getStorage();

    CacheHandler getCache();

    CacheHandler getCacheAdapter();
}
