/*
 * Stand-in for the legacy AdMob mediation API (com.google.ads.mediation.customevent), which is not served by any package registry here.
 * Only the members this app calls; AdMob mediation calls a custom event through it.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra);

    void destroy();
}
