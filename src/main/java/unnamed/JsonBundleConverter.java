/*
 * Converts a KeyValueBundle into a JSONObject by looking up a ValueWriter for each value's exact
 * runtime class in a shared static map and letting that writer add the entry. Strings are stored
 * directly and String arrays become JSONArrays. JSONArray values, like any class without a writer,
 * are rejected with IllegalArgumentException.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBundleConverter {

    public interface ValueWriter {
        void write(JSONObject jsonObject, String key, Object obj) throws JSONException;
    }

    /**
     * Public and mutable, so writers registered elsewhere at runtime are used by every later
     * toJson call; the keys are exact classes.
     */
    public static final Map<Class<?>, ValueWriter> converters = new HashMap();

    static {
        converters.put(String.class, new ValueWriter() {
            @Override
            public void write(JSONObject json, String key, Object value) throws JSONException {
                json.put(key, value);
            }
        });
        converters.put(String[].class, new ValueWriter() {
            @Override
            public void write(JSONObject json, String key, Object value) throws JSONException {
                JSONArray array = new JSONArray();
                for (String s : (String[]) value) {
                    array.put(s);
                }
                json.put(key, array);
            }
        });
        converters.put(JSONArray.class, new ValueWriter() {
            @Override
            public void write(JSONObject json, String key, Object value) {
                throw new IllegalArgumentException("JSONArray's are not supported in bundles.");
            }
        });
    }

    public static JSONObject toJson(KeyValueBundle bundle) throws JSONException {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // Keys with null values are skipped, so they are absent from the result rather than
        // written as JSON null.
        for (String key : (Set<String>) bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                // The lookup is by exact class, so a subclass of a registered type still counts as
                // unsupported.
                ValueWriter writer = converters.get(value.getClass());
                if (writer == null) {
                    throw new IllegalArgumentException("Unsupported type: " + value.getClass());
                }
                writer.write(json, key, value);
            }
        }
        return json;
    }
}
