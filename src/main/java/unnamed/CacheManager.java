/*
 * Holds the Context and ManagerConfig it is built with; both fields are final.
 */
package unnamed;

import android.content.Context;

public class CacheManager {
    public final Context context;
    public final ManagerConfig config;

    public CacheManager(Context context, ManagerConfig config) {
        this.context = context;
        this.config = config;
    }
}
