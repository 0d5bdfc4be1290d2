/*
 * Stand-in for the in-app billing library (net.robotmedia.billing), which is not served by any package registry here.
 * Only the members this app calls; there is no store's billing service here, so it answers unpaid: no transaction is ever made or restored.
 */
package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.model.Transaction;

public class BillingController {
    /**
     * The transactions stored on this device: none, as nothing is ever bought.
     */
    public static List<Transaction> getTransactions(Context context) {
        return new ArrayList<Transaction>();
    }
}
