// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (not served
// by any registry). The Twitter sign-in service is not rebuilt: authorize starts no screen and
// reports, on the main thread, a failure (sign-in cancelled), unless a test's own call
// (setTestLogin) handed it a user id and token; then it succeeds with that session, which
// TwitterCore keeps.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static TwitterSession testSession;

    /** Only for a test's own call: later sign-ins succeed as this Twitter user (null: cancelled again). */
    public static void setTestLogin(long userId, String userName, String token, String secret) {
        testSession = userName == null ? null : new TwitterSession(new TwitterAuthToken(token, secret), userId, userName);
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testSession != null) {
                    TwitterCore.getInstance().setActiveSession(testSession);
                    callback.success(new Result<>(testSession, null));
                } else {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                }
            }
        });
    }

    public int getRequestCode() {
        return TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    /** No sign-in screen is started, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
