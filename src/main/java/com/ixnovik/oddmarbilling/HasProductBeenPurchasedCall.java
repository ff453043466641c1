/*
 * Asks the billing client whether a given in-app product appears among the user's current
 * purchases and reports the answer once through a callback. Call starts an asynchronous purchases
 * query. Its listener reports false on a non-OK response and otherwise scans the returned
 * purchases for one whose products include the ID. An exception while starting the query also
 * reports false, so the callback receives a failure and a "not purchased" answer the same way.
 */
package com.ixnovik.oddmarbilling;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

public class HasProductBeenPurchasedCall implements Call {
    private static final String TAG = HasProductBeenPurchasedCall.class.getName();
    String _productID;
    HasProductBeenPurchasedCallback _callback;

    public HasProductBeenPurchasedCall(String productID, HasProductBeenPurchasedCallback callback) {
        _productID = productID;
        _callback = callback;
    }

    private void OnQueryFail() {
        Log.d(TAG, "Querying if product " + _productID + " has been purchased failed.");
        _callback.OnCallback(false);
    }

    private void OnQuerySuccess(boolean purchased) {
        Log.d(TAG, "Querying if product " + _productID + " has been purchased succeed. purchased: " + purchased);
        _callback.OnCallback(purchased);
    }

    @Override
    public void Call(BillingClient billingClient) {
        try {
            Log.d(TAG, "Querying if product " + _productID + " has been purchased...");
            // Only in-app products are queried, so subscriptions are never matched.
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build();
            // The listener runs later, so Call returns before the callback fires.
            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {

                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "There was an error while querying if product " + _productID + " has been purchased! error; " + billingResult);
                        OnQueryFail();
                    } else {
                        // Stops at the first match; a purchase can list several products, hence
                        // contains rather than an equality check.
                        for (Purchase purchase : purchases) {
                            if (purchase.getProducts().contains(_productID)) {
                                OnQuerySuccess(true);
                                return;
                            }
                        }
                        OnQuerySuccess(false);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "There was an error while querying if product " + _productID + " has been purchased! error; " + e.getMessage());
            OnQueryFail();
        }
    }
}
