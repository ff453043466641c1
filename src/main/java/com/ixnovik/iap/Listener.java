/*
 * Shared callback for the billing calls: a success flag plus an error value.
 */
package com.ixnovik.iap;

public interface Listener {
    public abstract void onFinish(boolean result, Object error);
}
