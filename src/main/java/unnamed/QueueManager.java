/*
 * Keeps a Context and a ManagerConfig, both fixed at construction.
 */
package unnamed;

import android.content.Context;

public class QueueManager {
    public final Context context;
    public final ManagerConfig config;

    public QueueManager(Context context, ManagerConfig config) {
        this.context = context;
        this.config = config;
    }
}
