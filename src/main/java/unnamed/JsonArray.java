/*
 * Wraps org.json's JSONArray and routes each indexed read through JsonObjectWrapper's converters,
 * so an out-of-range index reads like a missing key.
 */
package unnamed;

import org.json.JSONArray;

/**
 * A JSON array read with the same lenient rules as JsonObjectWrapper.
 */
public class JsonArray {

    final JSONArray json;

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public JsonObjectWrapper getObject(int index) {
        return JsonObjectWrapper.toObject(json.opt(index));
    }

    public String getString(int index) {
        return JsonObjectWrapper.toText(json.opt(index));
    }

    public long getLong(int index) {
        return JsonObjectWrapper.toLong(json.opt(index));
    }

    public int getInt(int index) {
        // Reads as a long and narrows it, so values outside int range wrap; 4294967297 becomes 1.
        return (int) JsonObjectWrapper.toLong(json.opt(index));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
