// Stand-in for the AppsFlyer SDK (com.appsflyer): not the library. It sends nothing anywhere;
// start and each logged event are written to the log only.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private boolean started = false;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void start(Context context, String devKey) {
        started = true;
        Log.i(TAG, "start (stand-in, nothing is sent)");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues + (started ? "" : " before start"));
    }
}
