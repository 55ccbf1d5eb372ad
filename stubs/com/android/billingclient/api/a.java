// Stand-in for Google Play Billing (com.android.billingclient): not the library. `a` is the
// shrunk name of the billing result as the app's obfuscated calls see it: b() the response code,
// a() the debug message. Every answer the stand-in gives is a BillingResult, which extends this.
package com.android.billingclient.api;

public class a {
    final int responseCode;
    final String debugMessage;

    a(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
