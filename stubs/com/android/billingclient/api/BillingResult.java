// Stand-in for Google Play Billing (com.android.billingclient): not the library. The result of a
// billing call: a response code (0 OK, 1 user cancelled, 3 billing unavailable, 7 already owned,
// 8 not owned) and a debug message. Its shrunk name `a` carries the same values as b() and a().
package com.android.billingclient.api;

public final class BillingResult extends a {
    BillingResult(int responseCode, String debugMessage) {
        super(responseCode, debugMessage);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
