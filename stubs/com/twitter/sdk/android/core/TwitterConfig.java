// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterConfig (not served by any
// registry): the context, debug switch and consumer key/secret handed to Twitter.initialize.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final Context context;
    final boolean debug;
    final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(Context context, boolean debug, TwitterAuthConfig twitterAuthConfig) {
        this.context = context;
        this.debug = debug;
        this.twitterAuthConfig = twitterAuthConfig;
    }

    public static class Builder {
        private final Context context;
        private boolean debug;
        private TwitterAuthConfig twitterAuthConfig;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, debug, twitterAuthConfig);
        }
    }
}
