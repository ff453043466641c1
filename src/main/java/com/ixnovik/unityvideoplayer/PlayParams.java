/*
 * Mutable holder of playback options, read field by field with no checks.
 */
package com.ixnovik.unityvideoplayer;

public class PlayParams {
    public int controlMode;
    public int scalingMode;

    public int bgColor;
    public boolean transitionOn;
    public float transitionTime;
    public int transitionColor;
}
