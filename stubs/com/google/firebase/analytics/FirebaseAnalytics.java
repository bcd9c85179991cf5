/*
 * Stand-in for Firebase Analytics, which cannot be had here: nothing is sent. Each event is
 * written to android.util.Log under the tag "FirebaseAnalytics", its name followed by every
 * bundle entry, so that a run can read what would have been logged.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new object on every call in this stub; the real getInstance returns one shared
        // instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        for (String key : new TreeSet<>(params.keySet())) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.d(TAG, line.toString());
    }
}
