// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzgg builds a logged billing event (zzgk): zzn response code, zzm debug message, zzo event
// type, zzl extra message.
package com.google.android.gms.internal.play_billing;

public final class zzgg {
    private int responseCode;
    private String debugMessage = "";
    private int eventType;
    private String message = "";

    zzgg() {
    }

    public zzgg zzn(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public zzgg zzm(String debugMessage) {
        this.debugMessage = debugMessage;
        return this;
    }

    public zzgg zzo(int eventType) {
        this.eventType = eventType;
        return this;
    }

    public zzgg zzl(String message) {
        this.message = message;
        return this;
    }

    zzgk build() {
        return new zzgk(responseCode, debugMessage, eventType, message);
    }
}
