// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (not served by any
// registry): keeps the session a sign-in made and gives the API client of that session.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private TwitterSession activeSession;

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
