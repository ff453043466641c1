// Stand-in for Google Play Billing's BillingClientStateListener (stubs/): both forms of the setup
// callback; the stand-in calls the BillingResult one, which hands its code on to the int one.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    default void onBillingSetupFinished(BillingResult billingResult) {
        onBillingSetupFinished(billingResult.getResponseCode());
    }

    default void onBillingSetupFinished(int responseCode) {
    }

    void onBillingServiceDisconnected();
}
