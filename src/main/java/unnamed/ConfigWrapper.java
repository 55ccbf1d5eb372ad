/*
 * Pairs an enabled flag with an optional Configuration; the two-argument constructor rejects a
 * null configuration, while the one-argument form leaves it null.
 */
package unnamed;

import android.content.res.Configuration;

public final class ConfigWrapper {

    public final boolean enabled;
    public Configuration config;

    public ConfigWrapper(boolean enabled) {
        this.enabled = enabled;
    }

    public ConfigWrapper(boolean enabled, Configuration config) {
        this(enabled);
        ParameterChecks.checkNotNull(config, "newConfig");
        this.config = config;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
