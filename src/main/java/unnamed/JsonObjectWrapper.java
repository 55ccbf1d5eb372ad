/*
 * Holds one org.json JSONObject and sends every getter through value(), then through static
 * converters that JsonArray reuses for its indexed reads. Nested objects and arrays are wrapped
 * anew on each read, not cached. put unwraps the wrapper types, so nested wrappers are stored as
 * their org.json objects.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object with lenient getters: a missing or null number reads as 0 and a missing boolean
 * as false, a missing string, object or array as null. Numbers given as text are parsed, and an
 * object or array given as JSON text is parsed on read.
 */
public class JsonObjectWrapper {

    final JSONObject json;

    public JsonObjectWrapper() {
        this(new JSONObject());
    }

    JsonObjectWrapper(JSONObject json) {
        this.json = json;
    }

    private Object value(String key) {
        Object v = json.opt(key);
        // Mapping JSONObject.NULL to null lets each converter treat a JSON null exactly like an
        // absent key.
        return v == JSONObject.NULL ? null : v;
    }

    static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        // Whitespace-only text counts as missing and gives 0.
        if (v instanceof String && ((String) v).trim().length() != 0) {
            String s = ((String) v).trim();
            // Text with no decimal point or exponent is parsed as a long to keep full precision,
            // otherwise as a double truncated toward zero: "12.9" gives 12, "1e3" gives 1000. Text
            // that is not a number throws NumberFormatException.
            return s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0
                    ? Long.parseLong(s) : (long) Double.parseDouble(s);
        }
        if (v instanceof Boolean) {
            // Booleans read as 1 or 0.
            return (Boolean) v ? 1 : 0;
        }
        return 0;
    }

    static double toDouble(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String && ((String) v).trim().length() != 0) {
            return Double.parseDouble(((String) v).trim());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return 0;
    }

    static String toText(Object v) {
        // Other values give their text form; a number 5 reads as "5", and a nested object as its
        // JSON text.
        return v == null || v == JSONObject.NULL ? null : v.toString();
    }

    static JsonObjectWrapper toObject(Object v) {
        if (v instanceof JSONObject) {
            return new JsonObjectWrapper((JSONObject) v);
        }
        if (v instanceof String) {
            // A string value is parsed as JSON text: empty text gives null, and malformed text
            // throws JsonException from JsonParser.
            return JsonParser.parse((String) v);
        }
        return null;
    }

    static JsonArray toArray(Object v) {
        if (v instanceof JSONArray) {
            return new JsonArray((JSONArray) v);
        }
        if (v instanceof String) {
            return JsonParser.parseArray((String) v);
        }
        return null;
    }

    public int getInt(String key) {
        // Narrowed from long, so values outside int range wrap.
        return (int) toLong(value(key));
    }

    public long getLong(String key) {
        return toLong(value(key));
    }

    public float getFloat(String key) {
        return (float) toDouble(value(key));
    }

    public double getDouble(String key) {
        return toDouble(value(key));
    }

    public boolean getBoolean(String key) {
        Object v = value(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // Any non-zero number is true, but the value is truncated to int first, so 0.5 reads
            // as false.
            return ((Number) v).intValue() != 0;
        }
        // Text is true only for "true" in any letter case or exactly "1"; anything else, "yes"
        // included, is false.
        return v instanceof String && ("true".equalsIgnoreCase((String) v) || "1".equals(v));
    }

    public String getString(String key) {
        return toText(value(key));
    }

    public JsonObjectWrapper getObject(String key) {
        return toObject(value(key));
    }

    public JsonArray getArray(String key) {
        return toArray(value(key));
    }

    public JsonObjectWrapper put(String key, Object value) {
        try {
            json.put(key, value instanceof JsonObjectWrapper ? ((JsonObjectWrapper) value).json
                    : value instanceof JsonArray ? ((JsonArray) value).json : value);
        } catch (JSONException e) {
            // org.json rejects, for example, a non-finite number or a null key; its checked
            // exception is rethrown as JsonException.
            throw new JsonException(e.getMessage(), e);
        }
        // Returns this so puts can be chained.
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
