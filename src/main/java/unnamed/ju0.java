package unnamed;

import android.util.Log;

/**
 * Work logger over android.util.Log.
 */
public class ju0 {
    public static final ju0 INSTANCE = new ju0();

    public static String f(String name) {
        String tag = "WM-" + name;
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static ju0 c() {
        return INSTANCE;
    }

    public void h(String tag, String message) {
        Log.w(tag, message);
    }
}
