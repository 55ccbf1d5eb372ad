/*
 * Continues Twitter sign-in for UserEntryActivity: a failed authorization shows the error through
 * the activity's loginView, and a successful one fetches the signed-in account and passes it, with
 * the session, to TwitterSessionCallback.
 */
package jp.velberia.fitness.fitness.ui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginCallback extends Callback<TwitterSession> {

        public final UserEntryActivity activity;

        public TwitterLoginCallback(UserEntryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void failure(TwitterException exception) {
            exception.printStackTrace();
            activity.loginView.showMessage(exception.getMessage());
        }

        @Override
        public void success(Result<TwitterSession> result) {
            // The flags are includeEntities, skipStatus and includeEmail in the SDK's order, so
            // the email is requested; the session is carried along because the next step sends its
            // user id, token and secret to the server.
            final TwitterSession session = result.data;
            // Request twitter user to get Screen name and etc.
            TwitterCore.getInstance().getApiClient().getAccountService().
                    verifyCredentials(false, false, true).enqueue(new TwitterSessionCallback(this, session));
        }

    }
