/*
 * Test helpers that play the device for the games plug-ins: they add a Google account, run the
 * main looper and drive the AdaptorActivity screens that plug-ins start. nextHostIntent finds the
 * next started AdaptorActivity. nextScreen builds that activity so the request it starts is
 * captured. Screen.close feeds a result back and destroys the host once it is finishing. signIn
 * chains the account, the login dialog and the sign-in screen in the order they are needed.
 */
package com.ixnovik.unitygameintegration;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The device's part for the games plug-ins: its Google account and the screens it shows. */
public final class GameDevice {
    private GameDevice() {
    }

    public static void addGoogleAccount(Activity game, String name) {
        // The com.google account type makes this a Google account for the sign-in code.
        shadowOf(AccountManager.get(game)).addAccount(new Account(name, "com.google"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen that a plug-in opened through its AdaptorActivity, and the request it was opened with. */
    public static final class Screen {
        final ActivityController<AdaptorActivity> host;
        public final ShadowActivity.IntentForResult request;

        Screen(ActivityController<AdaptorActivity> host) {
            this.host = host;
            // The host has already been set up when this runs, so the activity it started for a
            // result is already recorded.
            request = shadowOf(host.get()).getNextStartedActivityForResult();
        }

        /** The screen closes with this result; the host's result handling then finishes it. */
        public void close(int resultCode, Intent data) {
            shadowOf(host.get()).receiveResult(request.intent, resultCode, data);
            // The host is destroyed only when its result handling finished it; a host still open
            // stays alive.
            if (host.get().isFinishing()) {
                host.destroy();
            }
            // Idling lets callbacks posted by the result handling run before the test checks them.
            idle();
        }
    }

    /** The next AdaptorActivity that a plug-in started, or null; other started activities are passed over. */
    public static Intent nextHostIntent(Activity game) {
        idle();
        Intent intent;
        // Started activities are taken one at a time. Those that are not AdaptorActivity, or that
        // have no component, are dropped and cannot be fetched again.
        do {
            intent = shadowOf(game).getNextStartedActivity();
        } while (intent != null && !AdaptorActivity.class.getName().equals(intent.getComponent() == null ? null
                : intent.getComponent().getClassName()));
        return intent;
    }

    public static Screen nextScreen(Activity game) {
        return new Screen(Robolectric.buildActivity(AdaptorActivity.class, nextHostIntent(game)).setup());
    }

    /** The sign-in screen that the plug-in opened runs, and its result goes back. */
    public static void runSignInScreen(Activity game) {
        Screen screen = nextScreen(game);
        // A SignInActivity runs on the intent the host asked to start, and its result code and
        // data are passed back to the host.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, screen.request.intent).setup().get();
        screen.close(shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    public static void signIn(Activity game, SocialImpl social, String account) {
        addGoogleAccount(game, account);
        social.displayLoginDialogIfNecessary(false, null);
        runSignInScreen(game);
    }
}
