package unnamed;

import android.content.Context;

/**
 * The application context for SDK pieces that have no context of their own (null until set).
 */
public abstract class AppContextProvider {
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
