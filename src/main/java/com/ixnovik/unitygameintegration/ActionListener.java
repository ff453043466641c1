/*
 * Completion callback that reports whether a sign-in or UI action succeeded.
 */
package com.ixnovik.unitygameintegration;

public interface ActionListener {
    void onFinish(boolean success);
}
