package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON text into the wrappers. Null or empty text gives null; text that is not JSON of the
 * asked shape throws JsonException.
 */
public abstract class JsonParser {

    public static JsonObjectWrapper parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return new JsonObjectWrapper(new JSONObject(text));
        } catch (JSONException e) {
            throw new JsonException("parse error : " + e.getMessage(), e);
        }
    }

    public static JsonArray parseArray(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return new JsonArray(new JSONArray(text));
        } catch (JSONException e) {
            throw new JsonException("parse error : " + e.getMessage(), e);
        }
    }
}
