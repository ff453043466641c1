/*
 * Shows a clickable image that fades in over 250 ms, stays fully opaque for 5000 ms, fades out
 * over 250 ms and then hides itself. A single ValueAnimator drives this: onAnimationUpdate maps
 * its play time to alpha. visibilityState lets the end listener tell a natural finish from a
 * cancel by show or hide. Calling show again restarts the whole sequence from the current alpha.
 */
package com.ixnovik.unityvideoplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SkipOnTouchView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    private enum VisibilityState { Visible, Invisible }

    private VisibilityState visibilityState;
    private ValueAnimator fadeAnimator;
    private Drawable drawable;
    /**
     * Alpha at the moment show started the animation; the fade-in runs from this value up to 1.
     */
    private float alphaAtStart;


    public SkipOnTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }
    /**
     * Every alpha change in this class goes through here.
     */
    private void applyAlpha(float alpha) {
        super.setAlpha(alpha);
        logEvent("setting alpha: " + alpha);
    }
    private void initView(AttributeSet attrs, int defStyle) {
        // Clickable so the view receives touches while shown.
        setClickable(true);

        visibilityState = VisibilityState.Invisible;
        applyAlpha(0);
        setVisibility(View.GONE);
        fadeAnimator = ValueAnimator.ofFloat(0, 1);
        // 5500 ms is 250 ms fade-in plus 5000 ms hold plus 250 ms fade-out, the phases
        // onAnimationUpdate expects.
        fadeAnimator.setDuration(5250 + 250);
        fadeAnimator.addUpdateListener(this);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also ends the animation. show() and hide() set Invisible first, so this
                // reset is skipped for them; hide() resets the view itself.
                if(visibilityState == VisibilityState.Visible) {
                    visibilityState = VisibilityState.Invisible;
                    applyAlpha(0);
                    setVisibility(View.GONE);
                    logEvent("finishing animation");
                }
            }
        });
    }

    /**
     * Returns only what setDrawable stored, null until it is called.
     */
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        super.setImageDrawable(drawable);
    }

    private void logEvent(String event) {
    }

    public void show()
    {
        // The state is set to Invisible before cancel so that the end listener, which cancel
        // triggers, does not hide the view that is about to be shown again.
        if(visibilityState == VisibilityState.Visible)
        {
            visibilityState = VisibilityState.Invisible;
            fadeAnimator.cancel();
            logEvent("canceling animation");
        }
        visibilityState = VisibilityState.Visible;
        setVisibility(View.VISIBLE);
        // Starting from the current alpha avoids a jump: at alpha 0.6 the fade-in reaches 0.8
        // after 125 ms and 1 after 250 ms.
        alphaAtStart = getAlpha();
        fadeAnimator.start();
        logEvent("starting animation");
    }

    public void hide() {
        // The state changes before cancel so the end listener skips its reset, and the view is
        // then reset here.
        visibilityState = VisibilityState.Invisible;
        fadeAnimator.cancel();
        applyAlpha(0);
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Example at play time 5400 ms: subtracting 250 leaves 5150, subtracting 5000 leaves 150,
        // so alpha is 1 - 150/250 = 0.4.
        final float fadeTime = 250;
        final float alphaToGain = 1 - alphaAtStart;
        float currentPlayTime = animator.getCurrentPlayTime();
        if (currentPlayTime < fadeTime) {
            applyAlpha(alphaAtStart + (currentPlayTime / fadeTime) * alphaToGain);
        } else {
            currentPlayTime -= fadeTime;
            if (currentPlayTime < 5000) {
                applyAlpha(1);
                return;
            }
            currentPlayTime -= 5000;
            // Past the fade-out nothing is set, and the end listener brings alpha to 0.
            if (currentPlayTime >= fadeTime) {
                return;
            }
            applyAlpha(1 - currentPlayTime / fadeTime);
        }
    }

    /**
     * True from show until the animation ends or hide is called.
     */
    public boolean isShowing() {
        return visibilityState == VisibilityState.Visible;
    }
}
