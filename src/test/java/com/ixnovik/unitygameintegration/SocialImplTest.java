/*
 * Robolectric tests for SocialImpl, the Google sign-in and games integration, with GameDevice
 * playing the device. All listeners record into one list, so each test checks the order of events.
 * The tests cover a failed silent sign-in followed by the sign-in screen, no account, an account
 * removed, achievement progress, and the leaderboard screens.
 */
package com.ixnovik.unitygameintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialImplTest {
    private Activity game;
    private SocialImpl social;
    /**
     * Events from the UI, state and action listeners, in the order they fired.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        social = newSocial();
    }

    /**
     * Every SocialImpl built here shares the same activity and list, so a second one acts like the
     * next launch of the game.
     */
    private SocialImpl newSocial() {
        SocialImpl created = new SocialImpl(game, new UIListener() {
            public void uiClosed() {
                heard.add("uiClosed");
            }

            public void uiOpened() {
                heard.add("uiOpened");
            }
        }, new String[] {"https://www.googleapis.com/auth/games"}, "server-client-id");
        created.addStateListener(new StateListener() {
            public void onConnected(GoogleSignInAccount account) {
                heard.add("connected " + account.getId());
            }

            public void onDisconected() {
                heard.add("disconnected");
            }
        });
        return created;
    }

    private ActionListener record(String name) {
        return success -> heard.add(name + " " + success);
    }

    @Test
    public void aFailedSilentSignInGoesToTheSignInScreenThenSignsInSilently() {
        GameDevice.addGoogleAccount(game, "player@example.com");
        social.authenticate(record("authenticate"));
        GameDevice.idle();
        // An account on the device is not enough on its own: silent sign-in fails and reports
        // disconnected before the action's false.
        assertEquals("[disconnected, authenticate false]", heard.toString());

        heard.clear();
        social.displayLoginDialogIfNecessary(false, record("login"));
        GameDevice.runSignInScreen(game);
        String id = social.getId();
        assertNotNull(id);
        // The screen is framed by uiOpened and uiClosed, with the connection and the login result
        // in between.
        assertEquals("[uiOpened, connected " + id + ", login true, uiClosed]", heard.toString());
        assertTrue(social.isAuthenticated());
        assertEquals(id, social.getAccount().getId());
        assertNotNull(social.getServerAuthCode());

        heard.clear();
        // A new instance signs in silently after the earlier sign-in and opens no screen, as the
        // null host intent shows.
        SocialImpl nextLaunch = newSocial();
        nextLaunch.authenticate(record("authenticate"));
        GameDevice.idle();
        assertEquals("[connected " + id + ", authenticate true]", heard.toString());
        assertNull(GameDevice.nextHostIntent(game));
    }

    @Test
    public void withNoGoogleAccountSignInFailsAndSignsOutThenALaterLoginOpensTheDialogAgain() {
        // With no account on the device, the sign-in screen returns a failure, which leaves the
        // player signed out.
        social.displayLoginDialogIfNecessary(true, record("login"));
        GameDevice.runSignInScreen(game);
        assertEquals("[uiOpened, disconnected, login false, uiClosed]", heard.toString());
        assertFalse(social.isAuthenticated());
        assertNull(social.getId());
        assertNull(social.getAccount());

        heard.clear();
        GameDevice.addGoogleAccount(game, "player@example.com");
        social.displayLoginDialogIfNecessary(false, record("login"));
        GameDevice.runSignInScreen(game);
        assertEquals("[uiOpened, connected " + social.getId() + ", login true, uiClosed]", heard.toString());
    }

    @Test
    public void anAccountThatLeftTheDeviceSignsOut() {
        GameDevice.signIn(game, social, "player@example.com");
        // Removing the account makes isAuthenticated false at once, without running the looper.
        shadowOf(android.accounts.AccountManager.get(game)).removeAllAccounts();
        assertFalse(social.isAuthenticated());
        heard.clear();
        social.authenticate(record("authenticate"));
        GameDevice.idle();
        assertEquals("[disconnected, authenticate false]", heard.toString());
    }

    @Test
    public void reportsProgressAndShowsTheAchievementsScreen() {
        GameDevice.signIn(game, social, "player@example.com");
        heard.clear();
        // 42.9 is reported as 42, with the fraction dropped, as the progress bundle shows.
        social.reportProgress("first_win", 42.9);
        social.showAchievementsUI();
        GameDevice.Screen screen = GameDevice.nextScreen(game);
        // The achievements screen is opened through the AdaptorActivity with request code 7429 and
        // carries the progress keyed by achievement id.
        assertEquals(7429, screen.request.requestCode);
        assertEquals(42, screen.request.intent.getBundleExtra("progress").getInt("first_win"));
        // heard was cleared after sign-in, so only this screen's opening appears.
        assertEquals("[uiOpened]", heard.toString());
        screen.close(Activity.RESULT_CANCELED, null);
        assertEquals("[uiOpened, uiClosed]", heard.toString());
    }

    @Test
    public void reportsScoresAndShowsOneLeaderboardThenAll() {
        GameDevice.signIn(game, social, "player@example.com");
        social.reportScore(1200, "high_scores");
        // The lower 900 after 1200 leaves 1200 as the shown score, so the best score is kept.
        social.reportScore(900, "high_scores");

        // Each pair is the span passed and the span expected: 0 stays 0, 1 stays 1, and 7 becomes
        // 2.
        int[][] spans = {{0, 0}, {1, 1}, {7, 2}};
        for (int[] span : spans) {
            social.showLeaderboardUI("high_scores", span[0]);
            GameDevice.Screen one = GameDevice.nextScreen(game);
            Intent shown = one.request.intent;
            assertEquals("high_scores", shown.getStringExtra("leaderboardId"));
            assertEquals(span[1], shown.getIntExtra("timeSpan", -1));
            assertEquals(1200, shown.getLongExtra("score", 0));
            // Closing one leaderboard with RESULT_OK opens the all-leaderboards screen next;
            // closing that with RESULT_CANCELED opens nothing more.
            one.close(Activity.RESULT_OK, null);

            GameDevice.Screen all = GameDevice.nextScreen(game);
            assertEquals(1200, all.request.intent.getBundleExtra("scores").getLong("high_scores"));
            all.close(Activity.RESULT_CANCELED, null);
            assertNull(GameDevice.nextHostIntent(game));
        }

        // Without an id, the all-leaderboards screen opens directly.
        social.showLeaderboardUI();
        assertEquals(1200, GameDevice.nextScreen(game).request.intent.getBundleExtra("scores").getLong("high_scores"));
    }
}
