/*
 * Writes each event as one info line in the Android log, tagged EventLogger, prefixed by the
 * package name taken from the context at construction.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs app events; this build sends them to the Android log.
 */
public class EventLogger {
    public final String packageName;

    public EventLogger(Context context) {
        // A null context is accepted; the prefix then prints as "null".
        this.packageName = context != null ? context.getPackageName() : null;
    }

    public static EventLogger newLogger(Context context) {
        return new EventLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("EventLogger", packageName + ": " + eventName + " " + parameters);
    }
}
