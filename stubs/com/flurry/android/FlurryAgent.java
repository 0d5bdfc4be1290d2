/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), which is not served by any package registry here.
 * Only the members this app calls; no analytics server is reachable, so sessions and events are only written to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, eventId + " " + parameters);
    }
}
