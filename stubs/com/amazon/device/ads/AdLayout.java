/*
 * Stand-in for Amazon's mobile ads SDK (com.amazon.device.ads), which is not served by any package registry here.
 * Only the members this app calls; no ad server is reachable, so every load fails, reported on the main thread.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View {
    private AdListener listener;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError());
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
