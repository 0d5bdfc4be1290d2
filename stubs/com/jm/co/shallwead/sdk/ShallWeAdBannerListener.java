/*
 * Stand-in for the ShallWeAd banner SDK (com.jm.co.shallwead.sdk), which is not served by any package registry here.
 * Only the members this app calls; no ad server is reachable, so no banner is ever shown.
 */
package com.jm.co.shallwead.sdk;

public interface ShallWeAdBannerListener {
    void onShowBannerResult(boolean showed);
}
