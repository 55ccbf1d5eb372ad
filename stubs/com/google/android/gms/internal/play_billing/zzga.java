// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzga is a billing log payload: one event (zzgk) and a payload type. zzy() starts its
// builder (zzfz).
package com.google.android.gms.internal.play_billing;

public final class zzga {
    final zzgk event;
    final int payloadType;

    zzga(zzgk event, int payloadType) {
        this.event = event;
        this.payloadType = payloadType;
    }

    public static zzfz zzy() {
        return new zzfz();
    }
}
