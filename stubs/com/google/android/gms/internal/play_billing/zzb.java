// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzb is the billing log helper over android.util.Log.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zzb {
    private zzb() {
    }

    /** Logs a warning. */
    public static void zzk(String tag, String message) {
        Log.w(tag, message);
    }

    /** Logs an error with its cause. */
    public static void zzl(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
