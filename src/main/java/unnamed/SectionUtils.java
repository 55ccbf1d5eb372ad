package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the parts of a course config file (config/&lt;course.configFileName&gt;):
 * <pre>
 * {"sections": [{"type": 1, "duration": 3, "length": 33, "timed": false,
 *                "scripts": [{"time": 0, "type": 2, "text": "Squat"}, {"time": 3, "type": 3, "text": "10"}],
 *                "groups": [[{"url": ".../count.mp3", "time": 3, "size": 1000, "media_player": false, "skip": false}]],
 *                "items": [{"url": ".../squat.mp4", "time": 0, "size": 50000, "mode": 2}]}, ...],
 *  "groups": [[0, 1], [2, -1]],
 *  "head": {"name": "intro.mp4"},
 *  "theme": {"name": "theme1"}}
 * </pre>
 * Times are seconds from the start of the section. Sound cues (type 2) live in the audio folder,
 * video clips (type 1) in the video folder; each keeps its url for the download.
 */
public final class SectionUtils {
    private SectionUtils() {
    }

    public static Section[] parseSections(String json) {
        if (TextUtils.isEmpty(json)) {
            return new Section[0];
        }
        try {
            JSONArray array = new JSONArray(json);
            Section[] sections = new Section[array.length()];
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);
                Section section = new Section();
                section.type = object.optInt("type", 1);
                section.duration = (float) object.optDouble("duration", 0);
                section.length = (float) object.optDouble("length", 0);
                section.timed = object.optBoolean("timed", false);
                JSONArray scripts = object.optJSONArray("scripts");
                if (scripts != null) {
                    for (int j = 0; j < scripts.length(); ++j) {
                        JSONObject script = scripts.getJSONObject(j);
                        ParcelableRecord record = new ParcelableRecord();
                        record.firstFloat = (float) script.optDouble("time", 0);
                        record.firstInt = script.optInt("type", 2);
                        record.text = script.optString("text", "");
                        section.scripts.add(record);
                    }
                }
                JSONArray groups = object.optJSONArray("groups");
                if (groups != null) {
                    for (int j = 0; j < groups.length(); ++j) {
                        JSONArray group = groups.getJSONArray(j);
                        ArrayList<MediaItem> items = new ArrayList<>();
                        for (int k = 0; k < group.length(); ++k) {
                            items.add(parseMedia(group.getJSONObject(k), 2));
                        }
                        section.mediaGroups.add(items);
                    }
                }
                JSONArray videos = object.optJSONArray("items");
                if (videos != null) {
                    for (int j = 0; j < videos.length(); ++j) {
                        section.mediaItems.add(parseMedia(videos.getJSONObject(j), 1));
                    }
                }
                sections[i] = section;
            }
            return sections;
        } catch (JSONException e) {
            Logger.error("SectionUtils", "#parseSections: " + e.getMessage());
            return new Section[0];
        }
    }

    private static MediaItem parseMedia(JSONObject object, int type) {
        MediaItem item = new MediaItem();
        item.type = type;
        item.fileType = object.optInt("file_type", type);
        item.url = object.optString("url", "");
        item.parseNameFromUrl();
        item.localPath = (type == 1 ? FileUtils.getVideoDir() : FileUtils.getAudioDir()) + item.getFullName();
        item.size = object.optLong("size", 0);
        item.playMode = object.optInt("mode", 1);
        item.useMediaPlayer = object.optBoolean("media_player", false);
        item.skip = object.optBoolean("skip", false);
        item.time = (int) (object.optDouble("time", 0) * 1000);
        return item;
    }

    /**
     * Rows {first section, second section or -1}.
     */
    public static int[][] parseGroups(String json) {
        if (TextUtils.isEmpty(json)) {
            return new int[0][2];
        }
        try {
            JSONArray array = new JSONArray(json);
            int[][] groups = new int[array.length()][2];
            for (int i = 0; i < array.length(); ++i) {
                JSONArray pair = array.getJSONArray(i);
                groups[i][0] = pair.getInt(0);
                groups[i][1] = pair.length() > 1 ? pair.getInt(1) : -1;
            }
            return groups;
        } catch (JSONException e) {
            Logger.error("SectionUtils", "#parseGroups: " + e.getMessage());
            return new int[0][2];
        }
    }

    /**
     * The intro video's file name, or null when the course has none.
     */
    public static String parseHead(String json) {
        String name = parseName(json);
        return TextUtils.isEmpty(name) ? null : name;
    }

    /**
     * The default BGM name.
     */
    public static String parseTheme(String json) {
        return parseName(json);
    }

    private static String parseName(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString("name", "");
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * {whole ms of each section (its timer end), counted ms of each section (after the lead-in)}.
     */
    public static int[][] computeTimes(Section[] sections, int[][] groups) {
        int[] totals = new int[sections.length];
        int[] counted = new int[sections.length];
        for (int i = 0; i < sections.length; ++i) {
            totals[i] = (int) (sections[i].length * 1000);
            counted[i] = Math.max(0, totals[i] - (int) (sections[i].duration * 1000));
        }
        return new int[][]{totals, counted};
    }

    /**
     * Scripts and media cues keyed by their start in ms; a key holds all that start then.
     */
    public static SparseArray<ArrayList<Object>> buildScriptMap(Section section) {
        SparseArray<ArrayList<Object>> map = new SparseArray<>();
        for (ParcelableRecord record : section.scripts) {
            put(map, (int) (record.firstFloat * 1000), record);
        }
        for (ArrayList<MediaItem> group : section.mediaGroups) {
            for (MediaItem item : group) {
                put(map, item.time, item);
            }
        }
        for (MediaItem item : section.mediaItems) {
            put(map, item.time, item);
        }
        return map;
    }

    private static void put(SparseArray<ArrayList<Object>> map, int key, Object value) {
        ArrayList<Object> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }
}
