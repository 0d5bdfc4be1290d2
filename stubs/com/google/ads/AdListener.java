/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), which is not served by any package registry here.
 * Only the members this app calls; no ad server is reachable, so no ad ever loads.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
