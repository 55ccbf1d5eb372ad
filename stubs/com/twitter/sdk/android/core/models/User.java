// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.User (not served by any
// registry): the account data of a Twitter user.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String screenName;
    public final String email;
    public final String profileImageUrl;

    public User(long id, String screenName, String email, String profileImageUrl) {
        this.id = id;
        this.screenName = screenName;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }
}
