/*
 * Stand-in for the Tapjoy offer-wall SDK (com.tapjoy), which is not served by any package registry here.
 * Only the members this app calls; no offer wall server is reachable, so the points balance starts at 0 and nothing here can raise it.
 * Spending more points than the balance holds fails; otherwise the balance goes down by the amount.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    private static final String CURRENCY_NAME = "Points";
    private static TapjoyConnect instance;

    private int pointTotal;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY_NAME, pointTotal);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount < 0 || amount > pointTotal) {
            notifier.getSpendPointsResponseFailed("Balance too low");
        } else {
            pointTotal -= amount;
            notifier.getSpendPointsResponse(CURRENCY_NAME, pointTotal);
        }
    }

    /**
     * The offer wall lives on Tapjoy's servers; with none reachable there is nothing to show.
     */
    public void showOffers() {
    }
}
