/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

/** The signed-in account and the Fit data types it granted access to. */
public final class GoogleSignInAccount {
    final Set<DataType> granted = new HashSet<>();
    public final Set<DataType> subscriptions = new HashSet<>();

    GoogleSignInAccount() {
    }

    public boolean hasAccess(DataType dataType) {
        return granted.contains(dataType);
    }
}
