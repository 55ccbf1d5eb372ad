/*
 * Static access to one private SharedPreferences file, fetched through the app context on each
 * call, with a read of all entries and a batch removal of keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.List;
import java.util.Map;

/**
 * Stored values of the config entries.
 */
public abstract class PreferenceStore {
    public static SharedPreferences getPreferences() {
        return AppContextProvider.getContext().getSharedPreferences("unnamed.PreferenceStore", Context.MODE_PRIVATE);
    }

    public static Map<String, ?> getAll() {
        return getPreferences().getAll();
    }

    public static void removeKeys(List keys) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Object key : keys) {
            // A key that is not a String throws ClassCastException, and nothing is applied.
            editor.remove((String) key);
        }
        editor.apply();
    }
}
