/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

/**
 * Sign-in and Fit consent. No account is signed in at first; requestPermissions opens the
 * consent screen for a result (on a device without the service nothing answers it), and
 * grantPermissions is the user's yes on that screen.
 */
public final class GoogleSignIn {
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        if (account == null) {
            return false;
        }
        for (DataType type : options.getAccess().keySet()) {
            if (!account.hasAccess(type)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        Intent consent = new Intent(ACTION_CONSENT).setPackage("com.google.android.gms");
        try {
            activity.startActivityForResult(consent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no consent screen on this device: the request stays unanswered
        }
    }

    /** The user's consent: signs the account in (if needed) with access to the options' types. */
    public static synchronized GoogleSignInAccount grantPermissions(FitnessOptions options) {
        if (account == null) {
            account = new GoogleSignInAccount();
        }
        account.granted.addAll(options.getAccess().keySet());
        return account;
    }

    /** Signs out and forgets every grant. */
    public static synchronized void signOut() {
        account = null;
    }
}
