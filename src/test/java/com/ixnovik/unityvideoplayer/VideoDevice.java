/*
 * Sets up Robolectric's media, display and surface shadows so that VideoPlayer runs as it would on
 * a device. decodes() must be called before a player creates its MediaPlayer, because the create
 * listener applies only to players made after it is installed. idle() then moves the paused
 * display clock in frame-sized steps, and createSurface() must follow playFullScreenVideo so that
 * the player's surface callbacks exist.
 */
package com.ixnovik.unityvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The device's part for the video player: its decoder, its display's frames and the player's surface. */
public final class VideoDevice {
    private VideoDevice() {
    }

    /**
     * Every video lasts durationMs, is prepared in preparationMs and has the given size, which the
     * decoder reports to the player. Frames come as the clock moves, not all at once.
     */
    public static void decodes(int durationMs, int preparationMs, int width, int height) {
        // With the Choreographer paused, frame callbacks run only as the looper clock is moved, so
        // animations advance with idle() rather than all finishing at once.
        ShadowChoreographer.setPaused(true);
        // Every data source is given the same duration and preparation delay, whatever file it
        // names.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, preparationMs));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // These private shadow fields are set by reflection, so getVideoWidth and
            // getVideoHeight return the configured size.
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
            // The size is sent through an event queued on the shadow, not called at once, so it
            // reaches the OnVideoSizeChangedListener that the player has registered by the time
            // the event runs.
            shadow.postEvent((p, s) -> ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(p,
                    "mOnVideoSizeChangedListener")).onVideoSizeChanged(p, width, height));
        });
    }

    /** Moves the clock a frame at a time, as a device's display would. */
    public static void idle(long millis) {
        // The loop runs at least once, so idle(0) still runs the tasks that are due now. For
        // example, idle(25) moves the clock in steps of 10, 10 and 5 ms.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(millis, 10)));
            millis -= 10;
        } while (millis > 0);
    }

    public static SurfaceView surfaceView(VideoPlayer player) {
        return ReflectionHelpers.getField(player, "surfaceView");
    }

    /** The player's surface is created. */
    public static void createSurface(VideoPlayer player) {
        // Work already posted runs first, so the surface view is in place before its callbacks
        // fire.
        idle(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView(player)).getFakeSurfaceHolder();
        // The fake holder creates no surface by itself, so each callback the player registered is
        // called directly.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
