package unnamed;

import android.util.Log;

/**
 * The app's log: static calls over android.util.Log, tag first.
 */
public class Logger {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
