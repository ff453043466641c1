/*
 * SocialImpl reports here when an adaptor-hosted screen opens and closes.
 */
package com.ixnovik.unitygameintegration;

public interface UIListener {
    void uiClosed();
    void uiOpened();
}
