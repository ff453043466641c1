/*
 * Receives whether the product was found; false also covers a failed query.
 */
package com.ixnovik.oddmarbilling;

public interface HasProductBeenPurchasedCallback {
    void OnCallback(boolean hasBeenPurchased);
}
