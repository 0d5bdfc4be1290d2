/*
 * Stand-in for the in-app billing library (net.robotmedia.billing), which is not served by any package registry here.
 * Only the members this app calls; there is no store's billing service here, so it answers unpaid: no transaction is ever made or restored.
 */
package net.robotmedia.billing.model;

public class Transaction {
    public enum PurchaseState {
        PURCHASED, CANCELLED, REFUNDED
    }

    public String productId;
    public PurchaseState purchaseState;
}
