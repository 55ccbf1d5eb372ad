// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the library. There is no ad
// service here; initialize only notes that the stand-in is in use.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "stand-in: no ads are served");
    }
}
