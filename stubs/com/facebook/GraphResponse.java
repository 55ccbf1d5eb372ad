// Stand-in for the Facebook SDK's com.facebook.GraphResponse (not served by any registry):
// the JSON body of one Graph API answer, null when there is none.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
