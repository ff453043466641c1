/*
 * Two no-argument callbacks, one for a start and one for a finish.
 */
package com.ixnovik.unityvideoplayer;

public interface Listener {
    public void onStart();
    public void onFinish();
}
