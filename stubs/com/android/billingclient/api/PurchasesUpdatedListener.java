// Stand-in for Google Play Billing's PurchasesUpdatedListener (stubs/): both forms; the stand-in
// calls the BillingResult one, which hands its code on to the int one.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    default void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
    }
}
