// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the library. Told whether an
// ad loaded; with the stand-in AdView it is always told that none did.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
