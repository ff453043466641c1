/*
 * Runs one in-app purchase. Call fetches the product's details asynchronously, and on a usable
 * answer LaunchBillingFlow opens the store's purchase screen on the activity. A failure at any
 * step before the screen opens reports false to the callback directly. A successful launch reports
 * nothing here; the final result arrives through OddmarPurchaseHandler's purchases listener, which
 * calls OnPurchaseSuccess or OnPurchaseFail on this object.
 */
package com.ixnovik.oddmarbilling;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class PurchaseCall implements Call {

    private final static String TAG = PurchaseCall.class.getName();
    private String _productID;

    private PurchaseCallback _callback;
    private Activity _activity;

    public PurchaseCall(String productID, PurchaseCallback callback, Activity activity) {
        _productID = productID;
        _callback = callback;
        _activity = activity;
    }

    /**
     * Builds flow parameters for exactly one product. An OK result only means the screen was
     * shown, so success is left to the update listener.
     */
    private void LaunchBillingFlow(ProductDetails productDetails, BillingClient billingClient) {
        try {
            Log.d(TAG, "Launching billing flow for " + _productID + "...");
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            BillingResult result = billingClient.launchBillingFlow(_activity, billingFlowParams);

            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Billing flow for " + _productID + " could not be launched! result; " + result);
                OnPurchaseFail();
            } else {
                Log.d(TAG, "Launching billing flow for " + _productID + " succeed. ");
            }
        } catch (Exception e) {
            Log.d(TAG, " There was an error while trying to launch billing flow for " + _productID + ". error; " + e.getMessage());
            OnPurchaseFail();
        }
    }

    /**
     * Queries a single product by ID as INAPP; billingClient is captured so the listener can
     * launch the flow later.
     */
    @Override
    public void Call(final BillingClient billingClient) {
        try {
            Log.d(TAG, "Starting purchase flow for product " + _productID + "...");

            Log.d(TAG, "Getting product details for " + _productID + "...");

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                            ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(_productID)
                                    .setProductType(BillingClient.ProductType.INAPP).build())

                    ).build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "Something when wrong while getting product details for " + _productID + ". error; " + billingResult);
                        OnPurchaseFail();
                    } else if (list == null || list.size() == 0) {
                        Log.e(TAG, "There was no product details found for product " + _productID + "!");
                        OnPurchaseFail();
                    } else {
                        Log.d(TAG, "Getting product details for " + _productID + " succeed.");
                        // Only one product was requested, so the first entry is the one to buy.
                        ProductDetails productDetails = list.get(0);
                        LaunchBillingFlow(productDetails, billingClient);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "There was as error in purchase flow  for " + _productID + ". error; " + e.getMessage());
            OnPurchaseFail();
        }
    }

    /**
     * Public so the handler's update listener can finish the flow; both outcomes go to the same
     * callback as a flag.
     */
    public void OnPurchaseFail() {
        Log.d(TAG, "Purchase flow ends result: failed.");
        _callback.OnCallback(false);
    }

    public void OnPurchaseSuccess() {
        Log.d(TAG, "Purchase flow ends result: succeed.");
        _callback.OnCallback(true);
    }
}
