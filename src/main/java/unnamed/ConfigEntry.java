/*
 * Keeps one static list of entries, each with an id, keys and a value, rebuilt from a JSON object,
 * and removes stored preferences whose keys match no entry id. loadFromJson clears the list,
 * parses each child object into an entry, then prunes the preference store. A malformed string
 * leaves the list empty and skips pruning.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigEntry {
    /**
     * Shared by all callers and replaced on each loadFromJson. copyEntries hands out a snapshot,
     * not this list.
     */
    public static List<ConfigEntry> entries = new ArrayList();
    public String id;
    public List<String> keys;
    public String value;

    public ConfigEntry(String id, List<String> keys, String value) {
        this.id = id;
        this.keys = keys;
        this.value = value;
    }

    public static void parseEntries(JSONObject json) {
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (json.get(name) instanceof JSONObject) {
                    JSONObject entry = json.getJSONObject(name);
                    // Only child objects with non-empty k and v strings become entries, and all
                    // others are skipped. A JSONException ends the loop silently, keeping the
                    // entries already added.
                    if (entry.has("k") && entry.has("v") && !entry.getString("k").isEmpty() && !entry.getString("v").isEmpty()) {
                        // k is a comma list, so "a,b" gives the keys [a, b]. Arrays.asList makes
                        // the list fixed-size.
                        List keyList = Arrays.asList(entry.getString("k").split(","));
                        String entryValue = entry.getString("v");
                        ConfigEntry configEntry = new ConfigEntry(name, keyList, entryValue);
                        entries.add(configEntry);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public static List<ConfigEntry> copyEntries() {
        return new ArrayList(entries);
    }

    /**
     * Removes every stored preference key that equals no entry id, in one call. For example, ids
     * {x} with stored keys {x, y} removes only y. An empty store, or a store with no unused keys,
     * skips the removal.
     */
    public static void pruneUnusedKeys() {
        Map<String, ?> all = PreferenceStore.getAll();
        if (all.isEmpty()) {
            return;
        }
        HashSet ids = new HashSet();
        Iterator<ConfigEntry> it = entries.iterator();
        while (it.hasNext()) {
            ids.add(it.next().getId());
        }
        ArrayList unusedKeys = new ArrayList();
        for (String key : all.keySet()) {
            if (!ids.contains(key)) {
                unusedKeys.add(key);
            }
        }
        if (unusedKeys.isEmpty()) {
            return;
        }
        PreferenceStore.removeKeys(unusedKeys);
    }

    public static void loadFromJson(String str) {
        try {
            entries.clear();
            parseEntries(new JSONObject(str));
            pruneUnusedKeys();
        } catch (JSONException e) {
        }
    }

    /**
     * Returns a copy, so callers cannot change the entry's key list.
     */
    public List<String> getKeys() {
        return new ArrayList(this.keys);
    }

    public String getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }
}
