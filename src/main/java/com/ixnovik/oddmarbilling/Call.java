/*
 * One billing operation, run by the handler once its client is ready.
 */
package com.ixnovik.oddmarbilling;

import com.android.billingclient.api.BillingClient;

public interface Call {
    void Call(BillingClient billingClient);
}
