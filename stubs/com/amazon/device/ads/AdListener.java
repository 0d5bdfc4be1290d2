/*
 * Stand-in for Amazon's mobile ads SDK (com.amazon.device.ads), which is not served by any package registry here.
 * Only the members this app calls; no ad server is reachable, so no ad ever loads.
 */
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(AdLayout adLayout, AdProperties adProperties);

    void onAdFailedToLoad(AdLayout adLayout, AdError adError);

    void onAdExpanded(AdLayout adLayout);

    void onAdCollapsed(AdLayout adLayout);
}
