/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Subscribes to background recording of a type; needs an account holding access to it. */
public final class RecordingClient {
    private final GoogleSignInAccount account;

    RecordingClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> subscribe(DataType dataType) {
        if (account == null || !account.hasAccess(dataType)) {
            return Tasks.forException(new SecurityException("no Fit access to " + dataType));
        }
        account.subscriptions.add(dataType);
        return Tasks.forResult(null);
    }
}
