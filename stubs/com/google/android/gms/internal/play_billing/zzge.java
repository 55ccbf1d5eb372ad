// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzge is a billing log payload holding one value. zzy() starts its builder (zzgd).
package com.google.android.gms.internal.play_billing;

public final class zzge {
    final int value;

    zzge(int value) {
        this.value = value;
    }

    public static zzgd zzy() {
        return new zzgd();
    }
}
