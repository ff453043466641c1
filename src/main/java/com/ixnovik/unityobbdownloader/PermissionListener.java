/*
 * Receives whether Downloader.requestPermission ended with storage write access granted.
 */
package com.ixnovik.unityobbdownloader;

public interface PermissionListener {
    void requestResult(boolean granted);
}
