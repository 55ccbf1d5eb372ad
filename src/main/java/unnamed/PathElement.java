package unnamed;

import org.json.JSONObject;

/**
 * One step of a view path: the view's class, index, id, text and tag as a codeless rule names
 * them.
 */
public final class PathElement {
    public final String className;
    public final int index;
    public final int id;
    public final String text;
    public final String tag;

    public PathElement(JSONObject json) {
        this.className = json.optString("class_name");
        this.index = json.optInt("index", -1);
        this.id = json.optInt("id");
        this.text = json.optString("text");
        this.tag = json.optString("tag");
    }
}
