// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (not served by any registry):
// the token a successful Facebook login yields.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
