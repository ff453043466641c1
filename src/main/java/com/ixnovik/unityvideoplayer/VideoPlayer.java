package com.ixnovik.unityvideoplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Full-screen video view that covers the container. Playback starts only once the surface exists,
 * the player is prepared and the video size is known; the color transitions and skip handling are
 * run by PlaybackController.
 */
public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		View.OnClickListener, MediaPlayer.OnVideoSizeChangedListener {

	private static final Logger logger = Logger.getLogger(VideoPlayer.class.getName());

	private final Activity activity;

	private final ViewGroup container;

	private boolean surfaceReady;
	private boolean prepared;

	private boolean videoSizeKnown;

	private SurfaceHolder surfaceHolder;

	private PlaybackController controller;

	private MediaPlayer mediaPlayer;

	private boolean playing;
	private PlayParams playParams;
	private AssetDescriptor skipImageAsset;
	private AssetDescriptor videoAsset;
	private AssetDescriptor subtitleAsset;
	private View transitionView;
	private View hiddenSurface;
	private SkipOnTouchView skipView;
	private SurfaceView surfaceView;
	private Listener listener;

	public VideoPlayer(final Activity activity, final ViewGroup container) {
		super(activity);
		this.activity = activity;
		this.container = container;
		this.playing = false;
	}

	/** Detaches the Video Player from the view hierarchy and cleans up. */
	private void finishPlayback() {
		// Guarded by playing so that teardown and onFinish happen at most once per playback; a
		// second skip or completion does nothing.
		if (playing) {
			try {
				prepared = false;
				videoSizeKnown = false;
				playing = false;
				// stop() queries the media player, so it must run before the player is released
				// and nulled below.
				controller.stop();

				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}

				if (container != null) {
					detachFromGroup(container);
				}

				listener.onFinish();
				// Cleared so a stale listener is never called again; playFullScreenVideo must
				// supply a new one.
				listener = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private Activity getCurrentActivity() {
		return activity;
	}

	private void attachToGroup(ViewGroup group) {
		// Add this view to the container.
		group.addView(this);

		// Prevent multiple surface views from playing at the same time.
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view instanceof SurfaceView) {
				// Check this isn't our player view
				if (view != this) {
					// Only the first other surface view is removed and remembered, and
					// detachFromGroup puts it back.
					hiddenSurface = view;
					group.removeView(view);
					break;
				}
			}
		}

		// Tell Player View it needs to draw and accept touches above everything
		// in the View it's added to.
		group.bringChildToFront(this);
	}

	private TextView createSubtitleView() {
		return inflate(activity, R.layout.subtitle, this).findViewById(R.id.subtitleText);
	}

	private void detachFromGroup(ViewGroup group) {
		if (hiddenSurface != null) {
			// Restore the surface view that was removed when attaching.
			group.addView(hiddenSurface);
			group.bringChildToFront(hiddenSurface);
			hiddenSurface = null;
		}
		group.removeView(this);
	}

	private void startIfReady() {
		// isActive() is false both before the first start and while paused, so this either starts
		// playback or resumes it.
		if (videoSizeKnown && prepared && !controller.isActive()) {
			updateVideoLayout();
			controller.resume();
		}
	}

	@Override
	public void onClick(final View view) {
		// A tap on the skip button ends playback; a tap anywhere else only reveals the button.
		if (view == skipView) {
			skipView.hide();
			finishPlayback();
		} else if (skipView != null) {
			skipView.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check to see if the event is from a gamepad
		boolean handled = false;

		if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
			// Only the initial press counts, so a held button does not skip repeatedly.
			if (event.getRepeatCount() == 0) {
				if (keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
					handleSkip();
					handled = true;
				}
			}
		}

		// Pass the event to super if we didn't handle it.
		return handled || super.onKeyDown(keyCode, event);
	}

	/** {@inheritDoc} */
	@Override
	public void onPrepared(final MediaPlayer mp) {
		prepared = true;
		startIfReady();
	}

	/** {@inheritDoc} */
	@Override
	public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
		// A zero size means the size is not known yet, so it does not count toward starting.
		if (width != 0 && height != 0) {
			videoSizeKnown = true;
			updateVideoLayout();
			startIfReady();
		}
	}

	/**
	 * Plays the given video asset full screen.
	 * The view setup runs on the UI thread; playback starts once the video
	 * is prepared and its size is known.
	 *
	 * @param videoAsset     The video to play.
	 * @param subtitleAsset  Optional subtitles for the video.
	 * @param skipImageAsset Optional image for the skip button.
	 * @param listener       A listener to receive updates about the video.
	 * @param params         The playback parameters.
	 */
	public void playFullScreenVideo(
			AssetDescriptor videoAsset,
			AssetDescriptor subtitleAsset,
			AssetDescriptor skipImageAsset,
	        Listener listener ,PlayParams params) {
		playParams = params;
		this.listener = listener;
		this.videoAsset = videoAsset;
		this.subtitleAsset= subtitleAsset;
		this.skipImageAsset = skipImageAsset;
		// Call events on the result listener.
		listener.onStart();
		// The activity to refer to.
		getCurrentActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The views and surface of an earlier playback on this player are dropped.
				removeAllViews();
				skipView = null;

				// The controller reads playParams when it is built, so playParams must already be
				// assigned.
				controller = new PlaybackController();

				// A new SurfaceView is created for each playback.

				setBackgroundColor(params.bgColor);
				setClickable(true);
				setOnClickListener(VideoPlayer.this);

				if (container != null) {
					surfaceView = new SurfaceView(getCurrentActivity());
					surfaceHolder = surfaceView.getHolder();
					// surfaceCreated then calls startPlayback, so nothing plays before the surface
					// exists.
					surfaceHolder.addCallback(VideoPlayer.this);
					surfaceView.setBackgroundColor(params.bgColor);
					addView(surfaceView);
					attachToGroup(container);
					setFocusable(true);
					setFocusableInTouchMode(true);
					requestFocus();
				} else {
					// With no container there is nothing to show; playing is set only so that
					// finishPlayback runs and still reports onFinish.
					playing = true;
					VideoPlayer.this.finishPlayback();
				}
			}
		});
	}

	void handleSkip() {
		if (skipView == null) {
			finishPlayback();
		} else {
			// If the skip button is visible, skip; otherwise, show it.
			onClick(skipView.isShowing() ? skipView : null);
		}
	}

    void startPlayback() {
        playing = true;
        mediaPlayer = new MediaPlayer();

        // Open asset file descriptor. MediaPlayer allows the caller to close the descriptor once
        // setDataSource returns, so it is closed on leaving the try, on error too.
        try (AssetFileDescriptor assetFileDescriptor = videoAsset.getAssetFileDescriptor(activity)) {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
        } catch (Exception ex) {
            ex.printStackTrace();
            // A video that cannot be opened ends playback, which still reports onFinish.
            finishPlayback();
            return;
        }
		setupSkipButton();

		// Updates run on each frame once playback has started.
		final ArrayList<Runnable> updates = new ArrayList<Runnable>();
        if (subtitleAsset != null && subtitleAsset.exists()) {
            InputStream subtitles = this.subtitleAsset.openStream(activity);
            if (subtitles != null) {

                final SubtitleParser parser = new SubtitleParser(subtitles);
                final TextView subtitleView = createSubtitleView();

                subtitleView.setVisibility(View.GONE);

                updates.add(new Runnable() {
                    String lastText = null;

                    @Override
                    public void run() {
                        int time = mediaPlayer.getCurrentPosition();
                        String newText = parser.getTextAt(time);

                        // Null-safe comparison, so the view changes only when the cue text
                        // changes, including the switch to no text.
                        if (newText == null ? lastText != null : !newText.equals(lastText)) {
                            lastText = newText;
                            subtitleView.setText(newText);
                            subtitleView.setVisibility(newText == null ? View.GONE : View.VISIBLE);
                        }
                    }
                });
            }
        }

		// The skip and subtitle views were added after the transition view, so it is raised again
		// to cover them during fades.
		controller.bringTransitionToFront();

		final Choreographer choreographer = Choreographer.getInstance();
		choreographer.postFrameCallback(new Choreographer.FrameCallback() {

			@Override
			public void doFrame(final long frameTimeNanos) {
				if (mediaPlayer != null) {
					// If the position has advanced, update to next frame
					if (mediaPlayer.getCurrentPosition() > 0) {
						// The background color hides the empty surface until the first frame is
						// decoded.
						surfaceView.setBackgroundColor(Color.TRANSPARENT);

						// Without per-frame updates the callback is not posted again.
						if (updates.size() <= 0) {
							return;
						}
						for (int i = 0; i < updates.size(); ++i) {
							updates.get(i).run();
						}
					}

					// The loop ends after finishPlayback nulls the media player.
					choreographer.postFrameCallback(this);
				}
			}
		});

		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setScreenOnWhilePlaying(true);

		// Video playback event hooks.
		mediaPlayer.setOnCompletionListener(controller);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);

		// Finally start preparing the video asynchronously.
		mediaPlayer.prepareAsync();
	}

	/**
	 * On the UI thread this may only reveal the skip button when one exists and is hidden, rather
	 * than stopping.
	 */
	public void stopIfPlaying() {
		getCurrentActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				handleSkip();
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
			final int height) {
		if (surfaceReady && videoSizeKnown) {
			updateVideoLayout();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		surfaceReady = true;

		// If the media player was not yet started, it can start now that the
		// surface is available.
		if (mediaPlayer == null) {
			startPlayback();
		} else {
			// If the media player was already available, recovery is a little
			// easier.
			mediaPlayer.setDisplay(holder);
			// resume() acts only if surfaceDestroyed paused the controller.
			controller.resume();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		surfaceReady = false;

		if (mediaPlayer != null) {
			controller.pause();
		}
	}

	void setupSkipButton() {
		int controlMode = playParams.controlMode;
		// For any other control mode skipView stays null, so handleSkip ends playback at once.
		boolean showSkipButton = controlMode == 0
				|| controlMode == 1
				|| controlMode == 2;

		if (showSkipButton) {
			skipView = View.inflate(activity, R.layout.skip, this).findViewById(R.id.skipView);

			if (skipImageAsset != null && skipImageAsset.exists()) {
				AssetFileDescriptor skipFile = skipImageAsset.getAssetFileDescriptor(activity);
				InputStream skipImageIn;

				Drawable skipImage = null;

				try {
					skipImageIn = skipFile.createInputStream();
					Drawable loadedImage = Drawable.createFromStream(skipImageIn, null);
					skipImageIn.close();
					skipImage = loadedImage;
				} catch (IOException e) {
					e.printStackTrace();
				}

				// If the image cannot be read, the layout's own drawable is kept.
				if (skipImage != null) {
					skipView.setDrawable(skipImage);
				}
			}

			skipView.setOnClickListener(this);
		}
	}

	/**
	 * Sizes the surface view, which is centered in this view. For example, a 1920x1080 video in a
	 * 1080x1920 view becomes 1080x607 when fitted and 3413x1920 when filled. Other scaling modes
	 * keep the video's own pixel size.
	 */
	void updateVideoLayout() {
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		float videoAspect;

		switch (playParams.scalingMode) {
		case 1: // fit inside the view
			videoAspect = (float) videoWidth / videoHeight;
			if (videoAspect < (float) viewWidth / viewHeight) {
				videoWidth = (int) (viewHeight * videoAspect);
				videoHeight = viewHeight;
			} else {
				videoWidth = viewWidth;
				videoHeight = (int) (viewWidth / videoAspect);
			}
			break;
		case 2: // fill the view
			videoAspect = (float) videoWidth / videoHeight;
			if (videoAspect > (float) viewWidth / viewHeight) {
				videoWidth = (int) (viewHeight * videoAspect);
				videoHeight = viewHeight;
			} else {
				videoWidth = viewWidth;
				videoHeight = (int) (viewWidth / videoAspect);
			}
			break;
		case 3: // stretch to the view
			videoWidth = viewWidth;
			videoHeight = viewHeight;
			break;
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWidth, videoHeight,
				Gravity.CENTER);
		updateViewLayout(surfaceView, params);
	}

	/**
	 * State runs NOT_PLAYING, INITIAL_TRANSITION, PLAYING, FINAL_TRANSITION, then back to
	 * NOT_PLAYING, which ends playback. The paused flag is kept apart from the state so that
	 * resume can continue the right phase.
	 */
	private class PlaybackController extends AnimatorListenerAdapter implements
			ValueAnimator.AnimatorUpdateListener, MediaPlayer.OnCompletionListener {

		private static final int STATE_NOT_PLAYING = 0;
		private static final int STATE_INITIAL_TRANSITION = 1;
		private static final int STATE_PLAYING = 2;
		private static final int STATE_FINAL_TRANSITION = 3;

		private boolean paused = false;
		private int state = STATE_NOT_PLAYING;

		private ValueAnimator fadeAnimator;
		private long savedPosition;

		PlaybackController() {
			if (hasTransition()) {
				transitionView = new View(activity);
				transitionView.setBackgroundColor(playParams.transitionColor);
				addView(transitionView);
			}
		}

		private ValueAnimator createFadeAnimator(final int fromColor, final int toColor) {
			if (fadeAnimator == null) {
				fadeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
				// A single animator is reused, and its duration is fixed when first built.
				// transitionTime is in seconds, so 0.5 gives 500 ms.
				fadeAnimator.setDuration((long) (playParams.transitionTime * 1000.0f));
				fadeAnimator.addListener(this);
				fadeAnimator.addUpdateListener(this);
			} else {
				fadeAnimator.setObjectValues(fromColor, toColor);
			}

			return fadeAnimator;
		}

		/**
		 * @return true if a color transition is shown before and after the video.
		 */
		private boolean hasTransition() {
			return playParams != null && playParams.transitionOn;
		}

		boolean isActive() {
			return !paused && state != STATE_NOT_PLAYING;
		}

		void bringTransitionToFront() {
			if (hasTransition()) {
				transitionView.bringToFront();
			}
		}

		void pause() {
			paused = true;

			switch (state) {
			case STATE_INITIAL_TRANSITION:
			case STATE_FINAL_TRANSITION:
				savedPosition = fadeAnimator.getCurrentPlayTime();
				// end() calls onAnimationEnd, but because paused is already set, the state does
				// not advance.
				fadeAnimator.end();
				break;

			case STATE_PLAYING:
				mediaPlayer.pause();
				break;
			}
		}

		void resume() {
			if (paused) {
				paused = false;

				switch (state) {
				case STATE_INITIAL_TRANSITION:
				case STATE_FINAL_TRANSITION:
					fadeAnimator.start();
					// Play time can only be set after start(), which restores the fade's progress.
					fadeAnimator.setCurrentPlayTime(savedPosition);
					break;

				case STATE_PLAYING:
					mediaPlayer.start();
					break;
				}
			} else if (state == STATE_NOT_PLAYING) {
				if (hasTransition()) {
					createFadeAnimator(playParams.transitionColor, playParams.transitionColor
							& 0xFFFFFF).start();
					state = STATE_INITIAL_TRANSITION;
				} else {
					mediaPlayer.start();
					state = STATE_PLAYING;
				}
			}
		}

		void stop() {
			// Set before end() so that the resulting onAnimationEnd does not start the player or
			// finish playback again.
			state = STATE_NOT_PLAYING;

			if (fadeAnimator != null) {
				fadeAnimator.end();
			}

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (!paused) {
				switch (state) {
				case STATE_INITIAL_TRANSITION:
					mediaPlayer.start();
					state = STATE_PLAYING;
					break;

				case STATE_FINAL_TRANSITION:
					state = STATE_NOT_PLAYING;
					VideoPlayer.this.finishPlayback();
					break;
				}
			}
		}

		@Override
		public void onAnimationUpdate(final ValueAnimator animation) {
			transitionView.setBackgroundColor((Integer) animation.getAnimatedValue());
		}

		@Override
		public void onCompletion(final MediaPlayer mp) {
			if (!paused && state == STATE_PLAYING) {
				if (hasTransition()) {
					// The reverse fade covers the last frame before finishPlayback runs from
					// onAnimationEnd.
					createFadeAnimator(playParams.transitionColor & 0xFFFFFF, playParams.transitionColor).start();
					state = STATE_FINAL_TRANSITION;
				} else {
					state = STATE_NOT_PLAYING;
					VideoPlayer.this.finishPlayback();
				}
			}
		}
	}
}
