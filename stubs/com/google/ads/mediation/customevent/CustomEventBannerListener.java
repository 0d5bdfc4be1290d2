/*
 * Stand-in for the legacy AdMob mediation API (com.google.ads.mediation.customevent), which is not served by any package registry here.
 * Only the members this app calls; a custom event reports to mediation through it.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();

    void onPresentScreen();

    void onLeaveApplication();
}
