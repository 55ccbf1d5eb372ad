// Stand-in for the Facebook SDK's com.facebook.Profile (not served by any registry): the public
// profile of the signed-in Facebook user, kept as JSON by the profile cache.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class Profile {
    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final String linkUri;

    public Profile(JSONObject jsonObject) {
        id = jsonObject.optString("id", null);
        firstName = jsonObject.optString("first_name", null);
        middleName = jsonObject.optString("middle_name", null);
        lastName = jsonObject.optString("last_name", null);
        name = jsonObject.optString("name", null);
        linkUri = jsonObject.optString("link_uri", null);
    }

    /** The profile as JSON (the keys the constructor reads), or null when it cannot be built. */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            if (firstName != null) jsonObject.put("first_name", firstName);
            if (middleName != null) jsonObject.put("middle_name", middleName);
            if (lastName != null) jsonObject.put("last_name", lastName);
            if (name != null) jsonObject.put("name", name);
            if (linkUri != null) jsonObject.put("link_uri", linkUri);
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
