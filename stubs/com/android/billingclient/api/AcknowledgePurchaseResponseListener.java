// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (stubs/).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
