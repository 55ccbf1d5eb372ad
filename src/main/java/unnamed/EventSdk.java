package unnamed;

import android.content.Context;
import java.util.concurrent.Executor;

/**
 * The event SDK's executor and application context.
 */
public abstract class EventSdk {
    public static Executor getExecutor() {
        return AppExecutors.getExecutor();
    }

    public static Context getApplicationContext() {
        return AppContextProvider.getContext();
    }
}
