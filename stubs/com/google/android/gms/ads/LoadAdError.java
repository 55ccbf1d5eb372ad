// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the library. Why an ad did
// not load: a code (3 no fill) and a message.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
