/*
 * Holds a context and a ManagerConfig set at construction; it has no methods.
 */
package unnamed;

import android.content.Context;

public class StoreManager {
    public final Context context;
    public final ManagerConfig config;

    public StoreManager(Context context, ManagerConfig config) {
        this.context = context;
        this.config = config;
    }
}
