/*
 * Receives the Twitter account from TwitterLoginCallback's credential check and moves the server
 * sign-in off the main thread by queuing a TwitterProfileTask on BaseApplication's executor.
 * Failures and a missing network end the flow here with a message or toast, before any progress is
 * shown.
 */
package jp.velberia.fitness.fitness.ui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.NetworkUtils;
import unnamed.StringResourceIds;

public class TwitterSessionCallback extends Callback<User> {

        public final TwitterLoginCallback loginCallback;
        public final TwitterSession session;

        public TwitterSessionCallback(TwitterLoginCallback loginCallback, TwitterSession session) {
            this.loginCallback = loginCallback;
            this.session = session;
        }

        @Override
        public void failure(TwitterException exception) {
            exception.printStackTrace();
            loginCallback.activity.loginView.showMessage(exception.getMessage());
        }

        @Override
        public void success(final Result<User> result) {
            if (!NetworkUtils.isNetworkAvailable(loginCallback.activity)) {
                loginCallback.activity.loginView.showToastResource(StringResourceIds.network_error);
                return;
            }
            // Now we have all the tokens and user information. Then we will
            // process in background thread.
            loginCallback.activity.loginView.showProgress();
            // The progress shown above stays up until EntryHandler calls dismissAll for message 0
            // or 2, which the task posts once the server answers.
            BaseApplication.executor.execute(new TwitterProfileTask(this, result));
        }

    }
