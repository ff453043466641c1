/*
 * Owns one BillingClient for an activity and routes purchase checks and purchase flows through it.
 * The constructor builds the client and connects at once. A successful setup acknowledges every
 * in-app purchase, while failures and disconnects fall back to RetryConnection, which makes up to
 * three further attempts per RetryCountHolder. Public requests answer false straight away when the
 * client is not ready and start a reconnect instead. At most one PurchaseCall is in flight: it is
 * kept in _purchaseCall, and purchasesUpdatedListener finishes and clears it when the store
 * reports the outcome, then acknowledges the purchase.
 */
package com.ixnovik.oddmarbilling;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

public class OddmarPurchaseHandler {
    private static final String TAG = OddmarPurchaseHandler.class.getName();
    private final Activity _activity;

    private BillingClient _billingClient;

    /**
     * The purchase whose outcome is awaited, or null when none is pending. It is set only by
     * PurchaseProduct and cleared only by purchasesUpdatedListener.
     */
    private PurchaseCall _purchaseCall;


    /**
     * Receives the results of billing flows launched on this client. A non-OK result, a null list,
     * or a first purchase not in the PURCHASED state (for example, pending) fails the stored call.
     * Otherwise the call succeeds, and the purchase is acknowledged whether or not a call was
     * waiting.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            Log.d(TAG, "onPurchasesUpdated: result: " + result + " purchases count: " + (purchases == null ? 0 : purchases.size()) + " last purchased call null: " + (_purchaseCall == null));
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                if (_purchaseCall != null) {
                    _purchaseCall.OnPurchaseFail();
                    _purchaseCall = null;
                }
            } else {
                // Only the first purchase is examined; flows launched by PurchaseCall carry a
                // single product.
                Purchase purchase = purchases.get(0);
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    if (_purchaseCall != null) {
                        _purchaseCall.OnPurchaseFail();
                        _purchaseCall = null;
                    }
                } else {
                    if (_purchaseCall != null) {
                        _purchaseCall.OnPurchaseSuccess();
                        _purchaseCall = null;
                    }
                    AcknowledgePurchase(purchase);
                }
            }
        }
    };

    public OddmarPurchaseHandler(Context context, Activity activity) {
        _activity = activity;
        _billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        StartConnection();
    }

    /**
     * A fresh holder for each top-level failure gives every retry chain its own budget of three
     * attempts.
     */
    private RetryCountHolder GetRetryCountHolder() {
        return new RetryCountHolder(3);
    }

    private void OnBillingSetupComplete() {
        Log.d(TAG, "Starting billing client connection succeed.");
        EnsureAllPurchasesAcknowledged();
    }

    /**
     * Does nothing unless the client is CLOSED or DISCONNECTED, so a connecting or connected
     * client is left alone. Each attempt spends one count before startConnection. Its listener,
     * and any exception from startConnection, recurse with the same holder, so counts run 3, 2, 1,
     * and at 0 only the limit is logged.
     */
    private void RetryConnection(final RetryCountHolder retryCountHolder) {
        final int connectionState = _billingClient.getConnectionState();
        if (connectionState == BillingClient.ConnectionState.CLOSED || connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            final BillingClientStateListener listener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        OnBillingSetupComplete();
                    } else {
                        Log.e(TAG, "Starting billing client connection failed.");
                        RetryConnection(retryCountHolder);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e(TAG, "Billing client disconnected.");
                    RetryConnection(retryCountHolder);
                }
            };

            if (retryCountHolder.Count > 0) {
                try {
                    Log.d(TAG, "Retrying starting billing client connection ...");
                    retryCountHolder.Count--;
                    // Start the setup procedure asynchronously. The BillingClientStateListener
                    // will be notified when the connection is established.
                    _billingClient.startConnection(listener);
                } catch (Exception e) {
                    Log.e(TAG, "Starting billing client connection failed. error: " + e.getMessage());
                    RetryConnection(retryCountHolder);
                }
            } else {
                Log.e(TAG, "Max retrying count reached.");
            }

        }
    }


    /**
     * The initial attempt uses no retry count; any failure here starts a new retry chain through
     * GetRetryCountHolder.
     */
    private void StartConnection() {
        final BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    OnBillingSetupComplete();
                } else {
                    Log.e(TAG, "Starting billing client connection failed.");
                    RetryConnection(GetRetryCountHolder());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "Starting billing client connection failed.");
                RetryConnection(GetRetryCountHolder());
            }
        };

        try {
            Log.d(TAG, "Starting billing client connection...");
            // Start the setup procedure asynchronously. The BillingClientStateListener
            // will be notified when the connection is established.
            _billingClient.startConnection(listener);
        } catch (Exception e) {
            Log.e(TAG, "Starting billing client connection failed. error: " + e.getMessage());
            RetryConnection(GetRetryCountHolder());
        }
    }

    /**
     * Passes null as the listener, so the outcome of the acknowledgement is not observed here.
     */
    public void AcknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, null);
    }

    /**
     * Queries every in-app purchase and acknowledges each one, whatever its state or
     * acknowledgement status; the response code is only logged.
     */
    public void EnsureAllPurchasesAcknowledged() {
        Log.d(TAG, "Acknowledging all purchases...");
        // Query purchases
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        _billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for (Purchase purchase : list) {
                    Log.d(TAG, "Purchase " + purchase.getProducts().get(0) + "response code: " + billingResult.getResponseCode() + "reponse str: " + billingResult.toString());
                    AcknowledgePurchase(purchase);
                }
            }
        });
    }

    /**
     * When the client is not ready, the callback gets false at once and a reconnect starts, so the
     * caller has to ask again later.
     */
    public void HasProductBeenPurchased(String productID, HasProductBeenPurchasedCallback callback) {
        if (!_billingClient.isReady()) {
            callback.OnCallback(false);
            RetryConnection(GetRetryCountHolder());
        } else {
            new HasProductBeenPurchasedCall(productID, callback).Call(_billingClient);
        }
    }

    /**
     * Answers false while another purchase is pending, so only one flow runs at a time; the stored
     * call stays set until purchasesUpdatedListener fires.
     */
    public void PurchaseProduct(String productID, PurchaseCallback callback) {
        if (!_billingClient.isReady()) {
            callback.OnCallback(false);
            RetryConnection(GetRetryCountHolder());
        } else if (_purchaseCall != null) {
            callback.OnCallback(false);
        } else {
            _purchaseCall = new PurchaseCall(productID, callback, _activity);
            _purchaseCall.Call(_billingClient);
        }
    }

}
