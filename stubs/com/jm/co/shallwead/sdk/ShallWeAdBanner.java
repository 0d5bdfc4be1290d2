/*
 * Stand-in for the ShallWeAd banner SDK (com.jm.co.shallwead.sdk), which is not served by any package registry here.
 * Only the members this app calls; no ad server is reachable, so the listener hears, on the main thread, that no banner was shown.
 */
package com.jm.co.shallwead.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ShallWeAdBanner extends View {
    private ShallWeAdBannerListener listener;

    public ShallWeAdBanner(Context context) {
        super(context);
    }

    public void setBannerListener(ShallWeAdBannerListener bannerListener) {
        listener = bannerListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShowBannerResult(false);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
