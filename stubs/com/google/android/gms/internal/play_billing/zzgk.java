// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzgk is a logged billing event: response code, debug message, event type and an optional
// extra message. zzy() starts its builder (zzgg).
package com.google.android.gms.internal.play_billing;

public final class zzgk {
    final int responseCode;
    final String debugMessage;
    final int eventType;
    final String message;

    zzgk(int responseCode, String debugMessage, int eventType, String message) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.eventType = eventType;
        this.message = message;
    }

    public static zzgg zzy() {
        return new zzgg();
    }
}
