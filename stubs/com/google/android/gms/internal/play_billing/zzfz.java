// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzfz builds a billing log payload (zzga): zzl the event, zzn the payload type, zzf builds.
package com.google.android.gms.internal.play_billing;

public final class zzfz {
    private zzgk event;
    private int payloadType;

    zzfz() {
    }

    public zzfz zzl(zzgg eventBuilder) {
        this.event = eventBuilder.build();
        return this;
    }

    public zzfz zzn(int payloadType) {
        this.payloadType = payloadType;
        return this;
    }

    public zzga zzf() {
        return new zzga(event, payloadType);
    }
}
