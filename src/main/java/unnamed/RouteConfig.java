/*
 * Builds a route definition from a JSON object: name is required and throws JSONException if
 * missing, value and path are optional, and pathType defaults to absolute.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RouteConfig {
    public final String name;
    public final String value;
    public final List<PathElement> path;
    public final String pathType;

    public RouteConfig(JSONObject json) throws JSONException {
        this.name = json.getString("name");
        this.value = json.optString("value");
        List<PathElement> pathList = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray("path");
        // A missing or non-array path leaves an empty list; any element that is not an object
        // throws JSONException.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                pathList.add(new PathElement(jsonObject));
            }
        }
        this.path = pathList;
        this.pathType = json.optString("path_type", "absolute");
    }
}
