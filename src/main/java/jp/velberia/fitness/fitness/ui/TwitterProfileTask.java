/*
 * Runs on a background executor after Twitter returns the account, and sends the Twitter user id,
 * token and secret to the app's server to sign in or register. The result reaches the UI only
 * through messages on the activity's entryHandler: 0 on success, 2 with the server's reason
 * otherwise. On success it may fill in a missing avatar from the Twitter image and logs a register
 * or login event tagged with the platform.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.Message;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.User;

import java.util.HashMap;

import unnamed.ApiResult;

public class TwitterProfileTask implements Runnable {

        public final TwitterSessionCallback sessionCallback;
        public final Result<User> result;

        public TwitterProfileTask(TwitterSessionCallback sessionCallback, Result<User> result) {
            this.sessionCallback = sessionCallback;
            this.result = result;
        }

        @Override
        public void run() {
            // Authenticate to server.
            ApiResult apiResult = sessionCallback.loginCallback.activity.app.serverApi.
                    authenticateSns(2, String.valueOf(sessionCallback.session.getUserId()),
                            sessionCallback.session.getAuthToken().token, sessionCallback.session.getAuthToken().secret,
                            sessionCallback.loginCallback.activity.app.userProfile);

            Message message;
            // Code 1 is the success case; data must then hold an Integer, or the cast and unboxing
            // on the next line throw on this worker thread and no message is posted.
            if (apiResult.code == 1) {
                int registered = (Integer) apiResult.data;
                String imageUrl = result.data.profileImageUrl;
                // Only a new registration (registered 1) whose profile has no avatar yet gets the
                // Twitter image, so an existing choice is kept; for example abc_normal.jpg becomes
                // abc.jpg. It is set before message 0 is posted.
                if (!TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(sessionCallback.loginCallback.activity.app.userProfile.avatarUrl)
                        && registered == 1) {
                    // First time login and this user didn't set user profile image.
                    // Use the image without the "_normal" size suffix.
                    sessionCallback.loginCallback.activity.app.userProfile.avatarUrl = imageUrl.replace("_normal", "");
                }
                // Authenticate to server success.
                sessionCallback.loginCallback.activity.entryHandler.sendEmptyMessage(0);

                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("platform", "twitter");
                if (registered == 1) {
                    sessionCallback.loginCallback.activity.app.sessionTracker.trackEvent("signup", "tw_signupstart");
                    sessionCallback.loginCallback.activity.app.appsFlyer.logEvent(sessionCallback.loginCallback.activity, "register", values);
                } else {
                    sessionCallback.loginCallback.activity.app.appsFlyer.logEvent(sessionCallback.loginCallback.activity, "login", values);
                }
            } else {
                // Authenticate to server failed.
                message = Message.obtain();
                // The reason goes in obj as a String because EntryHandler case 2 casts obj to
                // String and shows it.
                message.what = 2;
                message.obj = apiResult.message;
                sessionCallback.loginCallback.activity.entryHandler.sendMessage(message);
            }
        }

    }
