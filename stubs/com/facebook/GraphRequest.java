// Stand-in for the Facebook SDK's com.facebook.GraphRequest (not served by any registry).
// No Graph API is reached. "me/friends" answers from a friend list that is empty unless a test's
// own call fills it (setFriends); "me" answers with no data. Only the fields asked for with
// setParameters("fields", ...) are kept in each friend. Callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static JSONArray friends = new JSONArray();

    private final AccessToken accessToken;
    private final Object callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, Object callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** Sets the friends "me/friends" answers with (objects with at least "id" and "name"). */
    public static void setFriends(JSONArray friendList) {
        friends = friendList == null ? new JSONArray() : friendList;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        return new GraphResponse(null);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback instanceof GraphJSONArrayCallback) {
                    ((GraphJSONArrayCallback) callback).onCompleted(accessToken == null ? null : selectFields(friends), response);
                } else if (callback instanceof GraphJSONObjectCallback) {
                    ((GraphJSONObjectCallback) callback).onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private JSONArray selectFields(JSONArray objects) {
        String fields = parameters.getString("fields");
        if (fields == null) {
            return objects;
        }
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < objects.length(); i++) {
                JSONObject source = objects.getJSONObject(i);
                JSONObject object = new JSONObject();
                for (String field : fields.split(",")) {
                    if (source.has(field.trim())) {
                        object.put(field.trim(), source.get(field.trim()));
                    }
                }
                result.put(object);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return result;
    }
}
