/*
 * Stand-in for the in-app billing library (net.robotmedia.billing), which is not served by any package registry here.
 * Only the members this app calls; there is no store's billing service here, so it answers unpaid: no transaction is ever made or restored.
 * The billing check finds the billing API present; a purchase request is answered with the
 * service unavailable, and restoring finds no transactions.
 */
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.os.Bundle;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingActivity extends Activity {

    public abstract void onBillingChecked(boolean supported);

    public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

    public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

    public abstract byte[] getObfuscationSalt();

    public abstract String getPublicKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBillingChecked(true);
    }

    public void requestPurchase(String itemId) {
        onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
    }

    public void restoreTransactions() {
        for (Transaction transaction : BillingController.getTransactions(this)) {
            onPurchaseStateChanged(transaction.productId, transaction.purchaseState);
        }
    }
}
