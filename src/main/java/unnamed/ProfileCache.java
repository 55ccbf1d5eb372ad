/*
 * Stores one Profile as a JSON string under a single key in a private SharedPreferences file taken
 * from the SDK application context. load parses the string back into a Profile, save overwrites it
 * and clear removes it. Writes use apply, so they finish asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileCache {
    private static final String PROFILE_KEY = "com.facebook.ProfileManager.CachedProfile";

    public final SharedPreferences sharedPreferences;

    public ProfileCache() {
        sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(
                "com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    public Profile load() {
        String jsonString = sharedPreferences.getString(PROFILE_KEY, null);
        if (jsonString != null) {
            // If the stored JSON is malformed, the exception is swallowed and load returns null,
            // just as it does when nothing was saved.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                return new Profile(jsonObject);
            } catch (JSONException je) {
                // ignore;
            }
        }
        return null;
    }

    public void save(Profile profile) {
        // A null profile is rejected before serialization.
        Validate.notNull(profile, "profile");
        JSONObject jsonObject = profile.toJsonObject();
        // If the profile gives no JSON, nothing is written and any earlier stored profile stays.
        if (jsonObject != null) {
            sharedPreferences.edit().putString(PROFILE_KEY, jsonObject.toString()).apply();
        }
    }

    public void clear() {
        sharedPreferences.edit().remove(PROFILE_KEY).apply();
    }
}
