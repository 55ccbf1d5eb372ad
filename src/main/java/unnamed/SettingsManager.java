/*
 * Holds a context and a ManagerConfig set at construction, with no behaviour.
 */
package unnamed;

import android.content.Context;

public class SettingsManager {
    public final Context context;
    public final ManagerConfig config;

    public SettingsManager(Context context, ManagerConfig config) {
        this.context = context;
        this.config = config;
    }
}
