/*
 * One shared instance forwards warnings to Log.w, and tagWithPrefix builds the tags.
 */
package unnamed;

import android.util.Log;

/**
 * Work logger over android.util.Log.
 */
public class WorkLogger {
    public static final WorkLogger INSTANCE = new WorkLogger();

    public static String tagWithPrefix(String name) {
        String tag = "WM-" + name;
        // "WM-WorkContinuationImpl" is exactly 23 characters, so it stays whole.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static WorkLogger get() {
        return INSTANCE;
    }

    public void warning(String tag, String message) {
        Log.w(tag, message);
    }
}
