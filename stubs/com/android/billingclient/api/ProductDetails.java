// Stand-in for Google Play Billing's ProductDetails (stubs/): a catalogue product as the newer API sees it.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
