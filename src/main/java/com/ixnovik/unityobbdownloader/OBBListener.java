/*
 * Callback receiving Downloader state codes, defined here from STATE_IDLE (-1) to
 * STATE_PERMISSION_ERROR (4).
 */
package com.ixnovik.unityobbdownloader;

public interface OBBListener {
    void onStateChange(int newState);

    int STATE_IDLE = -1;
    int STATE_SUCCESS = 0;
    int STATE_INTERNET_ERROR = 1;
    int STATE_NOSTORAGE = 2;
    int STATE_DOWNLOADING = 3;
    int STATE_PERMISSION_ERROR = 4;
}
