// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig (not served by any
// registry): the app's consumer key and secret, and the request code of the sign-in screen.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
