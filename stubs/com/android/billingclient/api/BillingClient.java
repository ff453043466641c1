// Stand-in for Google Play Billing's BillingClient (stubs/), serving the older API (int codes,
// SKUs) and the newer one (BillingResult, products). The catalogue and the purchases live in the
// app's SharedPreferences (see StoreConsole). A billing flow stays unpaid: the purchases listener
// hears USER_CANCELED, unless a test allowed the product's payment. The connection and every
// answer come on the main thread after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponse() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = BillingResponse.OK;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = SkuType.INAPP;

        private ProductType() {
        }
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;

        private ConnectionState() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** No purchase is ever pending here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without enablePendingPurchases having been called and with a null listener,
         * unlike the library, which throws for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final SharedPreferences store;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.store = StoreConsole.store(context);
        this.purchasesListener = purchasesListener;
    }

    /**
     * The connection always succeeds with OK, and onBillingServiceDisconnected is never called.
     * The queries below answer in any connection state, where the library gives
     * SERVICE_DISCONNECTED until setup has finished.
     */
    public void startConnection(final BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponse.OK));
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    private boolean inCatalogue(String productId) {
        return store.contains("title:" + productId);
    }

    private List<Purchase> ownedPurchases() {
        List<Purchase> owned = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (entry.getKey().startsWith("owned:")) {
                String token = entry.getKey().substring("owned:".length());
                owned.add(new Purchase((String) entry.getValue(), token, store.getBoolean("acknowledged:" + token, false)));
            }
        }
        return owned;
    }

    /**
     * The type argument is ignored, so every owned product comes back whatever type is asked for,
     * where the library filters by type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, ownedPurchases());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = ownedPurchases();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponse.OK), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (inCatalogue(sku)) {
                found.add(new SkuDetails(sku, store.getString("title:" + sku, null),
                        store.getString("description:" + sku, null), store.getString("price:" + sku, null)));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (inCatalogue(product.productId)) {
                found.add(new ProductDetails(product.productId));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponse.OK), found));
    }

    /** Returns OK once the flow is launched; its outcome goes to the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        List<Purchase> purchases = null;
        // A product that is owned and not consumed can be bought again under a new token, where
        // the library answers ITEM_ALREADY_OWNED.
        if (!inCatalogue(params.productId)) {
            code = BillingResponse.ITEM_UNAVAILABLE;
        } else if (!store.getBoolean("payable:" + params.productId, false)) {
            code = BillingResponse.USER_CANCELED;
        } else {
            code = BillingResponse.OK;
            String token = UUID.randomUUID().toString();
            store.edit().putString("owned:" + token, params.productId).apply();
            purchases = Collections.singletonList(new Purchase(params.productId, token, false));
        }
        final List<Purchase> updated = purchases;
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(code), updated));
        // No purchase screen is shown and the activity goes unused, where the library opens the
        // Google Play purchase dialog.
        return new BillingResult(BillingResponse.OK);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code = store.contains("owned:" + purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        store.edit().remove("owned:" + purchaseToken).remove("acknowledged:" + purchaseToken).apply();
        mainHandler.post(() -> listener.onConsumeResponse(code, purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = store.contains("owned:" + params.purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        if (code == BillingResponse.OK) {
            store.edit().putBoolean("acknowledged:" + params.purchaseToken, true).apply();
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
        }
    }
}
