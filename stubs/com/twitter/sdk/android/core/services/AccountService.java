// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.AccountService (not served by
// any registry). No Twitter API is reached: verifyCredentials answers, on the main thread, with
// the account of the session a sign-in made (its id and name, no e-mail or picture), or fails
// when there is no signed-in session.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new CredentialsCall();
    }

    private class CredentialsCall implements Call<User> {
        private boolean executed;
        private boolean canceled;

        @Override
        public Response<User> execute() throws IOException {
            executed = true;
            if (session == null) {
                throw new IOException("No signed-in Twitter session");
            }
            return Response.success(new User(session.getUserId(), session.getUserName(), "", ""));
        }

        @Override
        public void enqueue(final Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResponse(CredentialsCall.this, execute());
                    } catch (IOException e) {
                        callback.onFailure(CredentialsCall.this, e);
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new CredentialsCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
