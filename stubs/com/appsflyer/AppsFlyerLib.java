/*
 * Stand-in for the AppsFlyer SDK: the attribution server is not rebuilt and never answers by
 * itself, so start() delivers no conversion data. The listener given to init() is kept in
 * conversionListener, where only a test's own call can deliver conversion data to it. init,
 * start and logEvent write what they were given to android.util.Log under the tag
 * "AppsFlyerLib"; nothing is sent.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Log.d(TAG, "init " + key);
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start");
    }

    /**
     * Does nothing in this stub; the real AppsFlyerLib switches its debug logging on or off.
     */
    public void setDebugLog(boolean debug) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d(TAG, eventName + " " + new TreeMap<>(values));
    }
}
