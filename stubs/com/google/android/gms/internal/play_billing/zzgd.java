// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzgd builds a one-value billing log payload (zzge): zzm the value, zzf builds.
package com.google.android.gms.internal.play_billing;

public final class zzgd {
    private int value;

    zzgd() {
    }

    public zzgd zzm(int value) {
        this.value = value;
        return this;
    }

    public zzge zzf() {
        return new zzge(value);
    }
}
