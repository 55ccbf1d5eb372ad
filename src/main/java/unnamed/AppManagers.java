/*
 * Keeps one set of four managers, each built from the application context and the same
 * ManagerConfig. getInstance creates the set on its first call under the class lock and returns it
 * afterwards. The constructor is public, so calling it directly builds a separate set.
 */
package unnamed;

import android.content.Context;

public class AppManagers {

    public static AppManagers instance = null;

    public StoreManager storeManager;
    public CacheManager cacheManager;
    public QueueManager queueManager;
    public SettingsManager settingsManager;

    /**
     * After the first call, context and c are ignored, so a different config passed later has no
     * effect.
     */
    public static synchronized AppManagers getInstance(Context context, ManagerConfig c) {
        if (instance == null) {
            instance = new AppManagers(context, c);
        }
        return instance;
    }

    public AppManagers(Context context, ManagerConfig c) {
        // Using the application context keeps the managers from holding a shorter-lived context
        // such as an Activity.
        Context co = context.getApplicationContext();
        this.storeManager = new StoreManager(co, c);
        this.cacheManager = new CacheManager(co, c);
        this.queueManager = new QueueManager(co, c);
        this.settingsManager = new SettingsManager(co, c);
    }

    public StoreManager getStoreManager() { return this.storeManager; }
    public CacheManager getCacheManager() { return this.cacheManager; }
    public QueueManager getQueueManager() { return this.queueManager; }
    public SettingsManager getSettingsManager() { return this.settingsManager; }
}
