// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (not served by any registry).
// The Twitter sign-in service is not rebuilt: initialize only keeps the configuration.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
