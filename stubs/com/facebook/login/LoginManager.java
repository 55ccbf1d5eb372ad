// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (not served by any registry).
// The Facebook sign-in service is not rebuilt: a login attempt reports cancelled (on the main
// thread, to the callback registered for the CallbackManager), unless a test's own call
// (setTestLogin) handed it a user id and token, which then carry the permissions the login asked
// for, and logOut forgets the token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private static AccessToken testToken;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Only for a test's own call: later logins succeed as this Facebook user (null: cancelled again). */
    public static void setTestLogin(String userId, String token) {
        testToken = userId == null ? null : new AccessToken(token, userId, java.util.Collections.<String>emptyList());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (testToken != null) {
                    AccessToken token = new AccessToken(testToken.getToken(), testToken.getUserId(), permissions);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
