// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (not served by any registry): the app
// never initializes the SDK, so, as the SDK does then, getApplicationContext refuses; nothing is
// sent to Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static Context getApplicationContext() {
        throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
    }
}
