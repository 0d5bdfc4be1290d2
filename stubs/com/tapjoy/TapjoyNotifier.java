/*
 * Stand-in for the Tapjoy offer-wall SDK (com.tapjoy), which is not served by any package registry here.
 * Only the members this app calls; no offer wall server is reachable, so the points balance starts at 0 and nothing here can raise it.
 */
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
