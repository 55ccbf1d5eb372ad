// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the library. An ad request;
// it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
