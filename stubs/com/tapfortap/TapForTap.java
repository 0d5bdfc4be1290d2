/*
 * Stand-in for the TapForTap ad SDK (com.tapfortap), which is not served by any package registry here.
 * Only the members this app calls; it only records the key, since no ad server is reachable.
 */
package com.tapfortap;

import android.app.Activity;

public class TapForTap {
    private static String apiKey;

    public static void initialize(Activity activity, String key) {
        apiKey = key;
    }
}
