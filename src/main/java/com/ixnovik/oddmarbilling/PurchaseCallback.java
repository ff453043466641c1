/*
 * Receives one purchase outcome; false covers every failure and cancellation.
 */
package com.ixnovik.oddmarbilling;

public interface PurchaseCallback {
    void OnCallback(boolean purchaseSuccessful);
}
