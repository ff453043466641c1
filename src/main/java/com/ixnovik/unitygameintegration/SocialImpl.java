/*
 * Wraps Google Sign-In and Play Games achievements and leaderboards for a host activity. The
 * constructor builds one sign-in client from the games defaults plus extra scopes and an optional
 * server auth code. Sign-in happens silently or through the sign-in screen, which is opened from
 * an AdaptorActivity. onSignedIn and onSignedOut then set the authenticated flag, create or clear
 * the games clients and notify StateListeners. The show-UI methods first ensure sign-in, then
 * fetch an intent task and start it from another AdaptorActivity, reporting open and close through
 * UIListener. The achievements and leaderboards clients exist only after a successful sign-in, so
 * reportProgress and reportScore depend on one having happened.
 */
package com.ixnovik.unitygameintegration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.logging.Logger;

public class SocialImpl {
    /**
     * Host activity: launch point for AdaptorActivity and the context for the games clients and
     * getLastSignedInAccount.
     */
    Activity activity;
    /**
     * May be null; every call through it is guarded.
     */
    UIListener uiListener;

    /**
     * Set by onSignedIn and reset to null by onSignedOut, as is achievementsClient.
     */
    private LeaderboardsClient leaderboardsClient;
    private AchievementsClient achievementsClient;
    /**
     * Built once in the constructor and reused for every silent and interactive sign-in.
     */
    private GoogleSignInClient signInClient;

    /**
     * Created lazily by addStateListener; null means no listener was ever added.
     */
    private ArrayList<StateListener> stateListeners;

    /**
     * Changed only by onSignedIn and onSignedOut; isAuthenticated also requires a current
     * unexpired account.
     */
    private boolean authenticated;
    /**
     * Set by authenticate; while true, displayLoginDialogIfNecessary skips the silent attempt and
     * opens the sign-in screen directly.
     */
    private boolean authFailed;
    /**
     * Guard in displayLoginDialogIfNecessary that makes a second call return while an attempt is
     * running.
     */
    private boolean loginInProgress;

    public SocialImpl(Activity activity, UIListener uiListener, String[] scopeUris, String serverClientId) {
        this.activity = activity;
        this.uiListener = uiListener;
        this.authFailed = false;
        this.loginInProgress = false;

        // Starting from the games defaults makes the resulting account usable with the Games
        // clients created in onSignedIn.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // Each URI becomes one requested scope; an empty array adds none, and a null array throws
        // NullPointerException at length.
        for (int i=0; i<scopeUris.length; i++){
            gsoBuilder.requestScopes(new Scope(scopeUris[i]));
        }

        // The server auth code is requested only when a client id is given.
        if (serverClientId != null)
        {
            gsoBuilder.requestServerAuthCode(serverClientId);
        }

        signInClient = GoogleSignIn.getClient(this.activity.getApplicationContext(), gsoBuilder.build());
    }

    private void startAchievementsIntent()
    {
        startIntent(achievementsClient.getAchievementsIntent());
    }

    private void startLeaderboardsIntent()
    {
        startIntent(leaderboardsClient.getAllLeaderboardsIntent());
    }

    /**
     * The scope argument is turned into the time span passed to getLeaderboardIntent; for example,
     * 1 stays 1 and 7 becomes 2.
     */
    private void startLeaderboardIntent(String id, int scope)
    {
        int mode;

        // Values other than 0 and 1 map to 2
        switch (scope)
        {
            case 0:
                mode = 0;
                break;

            case 1:
                mode = 1;
                break;

            default:
                mode = 2;
                break;
        }

        // When this single board's screen closes, the callback opens the all-leaderboards screen,
        // so the user lands on the list.
        startIntentWithCallback(
            leaderboardsClient.getLeaderboardIntent(id, mode),
            new ActionListener()
            {
                public void onFinish(boolean success)
                {
                    startLeaderboardsIntent();
                }
            }
        );
    }

    /**
     * Logs at info level through a logger named after AdaptorActivity's class string.
     */
    private static void logError(Object obj)
    {
        Logger.getLogger(AdaptorActivity.class.toString()).info(obj.toString());
    }

    /**
     * When already authenticated, the listener is called at once and synchronously. Otherwise a
     * silent attempt runs first if allowed, and the sign-in UI opens if that task fails or its account
     * has expired.
     */
    private void ensureSignedIn(boolean allowSilent, final ActionListener listener)
    {
        if (isAuthenticated())
        {
            if (listener != null)
            {
                listener.onFinish(true);
            }

            return;
        }

        // Held in a final local so the silent-sign-in callback can pass the same client to
        // launchSignInUi.
        final GoogleSignInClient client = getSignInClient();

        if (allowSilent)
        {
            client.silentSignIn().addOnCompleteListener(
                new OnCompleteListener<GoogleSignInAccount>()
                {
                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                        // An expired account counts as a failure, so the interactive screen is
                        // offered instead of using stale credentials.
                        if (task.isSuccessful() && !task.getResult().isExpired())
                        {
                            onSignedIn(task.getResult());

                            if (listener != null)
                            {
                                listener.onFinish(true);
                            }
                        }
                        else
                        {
                            // Any silent failure, whether the task failed or the account expired,
                            // falls through to the interactive screen with the same listener.
                            launchSignInUi(listener, client);
                        }
                    }
                }
            );
        }
        else
        {
            launchSignInUi(listener, client);
        }
    }

    private GoogleSignInClient getSignInClient()
    {
        return signInClient;
    }

    /**
     * The games clients are created before listeners are notified, so a StateListener may report
     * scores or progress from onConnected.
     */
    private void onSignedIn(GoogleSignInAccount account)
    {
        this.authenticated = true;
        this.achievementsClient = Games.getAchievementsClient(this.activity, account);
        this.leaderboardsClient = Games.getLeaderboardsClient(activity, account);

        notifyStateListeners(account);
    }

    /**
     * Calls onDisconected on every StateListener, including when no sign-in had happened before.
     */
    private void onSignedOut()
    {
        this.authenticated = false;
        this.achievementsClient = null;
        this.leaderboardsClient = null;

        notifyStateListeners(null);
    }

    private void startIntent(Task<Intent> task)
    {
        startIntentWithCallback(task, null);
    }

    /**
     * The listener runs only after the intent succeeded and its AdaptorActivity was destroyed,
     * always with true; a failed intent task calls nothing.
     */
    private void startIntentWithCallback(Task<Intent> intentTask, final ActionListener listener)
    {
        intentTask.addOnCompleteListener(
            new OnCompleteListener<Intent>()
            {
                public void onComplete(final Task<Intent> result)
                {
                    if (result.isSuccessful())
                    {
                        // Starting the intent from an AdaptorActivity sends its result to this
                        // listener instead of to the host activity.
                        AdaptorActivity.launch(
                            activity,
                            new AdaptorActivity.Listener()
                            {
                                private Activity activity;

                                public void onCreate(Activity act)
                                {
                                    activity = act;
                                    // 7429 is the request code that onActivityResult below matches
                                    // before finishing the adaptor.
                                    activity.startActivityForResult(result.getResult(), 7429);

                                    if (uiListener != null)
                                    {
                                        uiListener.uiOpened();
                                    }
                                }

                                public void onActivityResult(int requestCode, int resultCode, Intent intent)
                                {
                                    if (requestCode == 7429)
                                    {
                                        // Finishing the adaptor leads to onDestroy, which reports
                                        // the close and runs the completion listener.
                                        activity.finish();
                                    }
                                }

                                public void onDestroy()
                                {
                                    activity = null;

                                    if (uiListener != null)
                                    {
                                        uiListener.uiClosed();
                                    }

                                    // Completion is reported as true whatever result code the
                                    // shown screen returned.
                                    if (listener != null)
                                    {
                                        listener.onFinish(true);
                                    }
                                }
                            }
                        );
                    }
                }
            }
        );
    }

    /**
     * Does nothing when no listener was ever added; otherwise a non-null account is sent to
     * onConnected and null to onDisconected.
     */
    private void notifyStateListeners(GoogleSignInAccount account)
    {
        if (stateListeners != null)
        {
            if (account != null)
            {
                for (int i=0; i<stateListeners.size(); i++)
                {
                    stateListeners.get(i).onConnected(account);
                }
            }
            else
            {
                for (int i=0; i<stateListeners.size(); i++)
                {
                    stateListeners.get(i).onDisconected();
                }
            }
        }
    }

    /**
     * Completion reaches the listener only from onActivityResult with request code 7428; the
     * adaptor's onDestroy reports just the UI close.
     */
    private void launchSignInUi(final ActionListener listener, final GoogleSignInClient client)
    {
        AdaptorActivity.launch(
            this.activity,
            new AdaptorActivity.Listener()
            {
                private Activity activity;

                public void onCreate(Activity act)
                {
                    // The passed client is preferred; a null one falls back to the
                    // constructor-built client.
                    Intent signInIntent = (client != null)
                        ? client.getSignInIntent()
                        : getSignInClient().getSignInIntent();

                    act.startActivityForResult(signInIntent, 7428);

                    activity = act;

                    if (uiListener != null)
                    {
                        uiListener.uiOpened();
                    }
                }

                public void onActivityResult(int requestCode, int resultCode, Intent intent)
                {
                    if (requestCode == 7428)
                    {
                        // The sign-in outcome is read from the returned intent through the Auth
                        // API, whatever resultCode says.
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                        boolean success = result.isSuccess();

                        if (success)
                        {
                            onSignedIn(result.getSignInAccount());
                        }
                        else
                        {
                            // A failed or cancelled sign-in clears the games clients and notifies
                            // StateListeners as disconnected.
                            onSignedOut();
                            logError("onActivityResult error: " + result.getStatus().toString());
                        }

                        // The adaptor is finished before the listener runs; its onDestroy later
                        // sends uiClosed.
                        activity.finish();

                        if (listener != null)
                        {
                            // Unlike startIntentWithCallback, the listener receives the real
                            // sign-in outcome.
                            listener.onFinish(success);
                        }
                    }
                }

                // If the adaptor is destroyed without a 7428 result, the ActionListener is never
                // called.
                public void onDestroy()
                {
                    if (uiListener != null)
                    {
                        uiListener.uiClosed();
                    }
                }
            }
        );
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice, and removeStateListener
     * drops one occurrence per call.
     */
    public void addStateListener(StateListener listener)
    {
        if (stateListeners == null)
        {
            stateListeners = new ArrayList<StateListener>();
        }

        stateListeners.add(listener);
    }

    /**
     * Only tries silent sign-in and never opens the sign-in screen; its result sets authFailed for
     * later displayLoginDialogIfNecessary calls. The listener is called without a null check.
     */
    public void authenticate(final ActionListener listener)
    {
        getSignInClient().silentSignIn().addOnCompleteListener(
            new OnCompleteListener<GoogleSignInAccount>() {
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful() && !task.getResult().isExpired()) {
                        authFailed = false;
                        onSignedIn(task.getResult());
                        listener.onFinish(true);
                    } else {
                        authFailed = true;
                        onSignedOut();
                        listener.onFinish(false);
                    }
                }
            });
    }

    /**
     * Here, silent only clears the in-progress guard; whether sign-in is tried silently depends on
     * authFailed. loginInProgress is also cleared when the attempt finishes, so a call made while
     * one is running returns without calling its listener.
     */
    public void displayLoginDialogIfNecessary(boolean silent, final ActionListener listener)
    {
        if (silent)
        {
            loginInProgress = false;
        }

        if (loginInProgress)
        {
            return;
        }

        loginInProgress = true;
        // After authenticate has failed, authFailed is true, so this passes false and
        // ensureSignedIn opens the sign-in screen at once.
        ensureSignedIn(!authFailed, new ActionListener()
        {
            public void onFinish(boolean success)
            {
                // Cleared before forwarding so the caller's listener can start another attempt.
                loginInProgress = false;

                if (listener != null)
                {
                    listener.onFinish(success);
                }
            }
        });
    }

    public GoogleSignInAccount getAccount()
    {
        // Read fresh on every call; null when there is no account or it has expired.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account == null || account.isExpired())
        {
            return null;
        }

        return account;
    }

    public Context getContext()
    {
        return this.activity;
    }

    /**
     * Null unless signed in; the account is read again after isAuthenticated has already read it
     * once.
     */
    public String getId()
    {
        return isAuthenticated() ? getAccount().getId() : null;
    }

    public String getServerAuthCode()
    {
        // Null unless signed in; the code is present only if a server client id was given to the
        // constructor.
        return isAuthenticated() ? getAccount().getServerAuthCode() : null;
    }

    public void hideUI()
    {

    }

    /**
     * Both parts are needed: the flag alone stays true after the stored account expires or
     * disappears, since nothing calls onSignedOut then.
     */
    public boolean isAuthenticated()
    {
        return this.authenticated && getAccount() != null;
    }

    public void removeStateListener(StateListener listener)
    {
        if (stateListeners != null)
        {
            stateListeners.remove(listener);
        }
    }

    public void reportProgress(String achievement, double progress)
    {
        // The cast truncates toward zero, so 42.9 is sent as 42 steps.
        int percent = (int)progress;
        // Needs a prior successful sign-in, because achievementsClient is null until onSignedIn
        // runs.
        achievementsClient.setSteps(achievement, percent);
    }

    public void reportScore(long value, String leaderboard)
    {
        // Needs a prior successful sign-in, because leaderboardsClient is null until onSignedIn
        // runs.
        leaderboardsClient.submitScore(leaderboard, value);
    }

    public void showAchievementsUI()
    {
        // Silent sign-in is allowed first; if sign-in fails, nothing opens.
        ensureSignedIn(true, new ActionListener()
        {
            public void onFinish(boolean success)
            {
                if (success)
                {
                    startAchievementsIntent();
                }
            }
        });
    }

    public void showLeaderboardUI()
    {
        ensureSignedIn(true, new ActionListener()
        {
            public void onFinish(boolean success)
            {
                if (success)
                {
                    startLeaderboardsIntent();
                }
            }
        });
    }

    /**
     * timeSpan goes to startLeaderboardIntent as its scope, once sign-in has succeeded.
     */
    public void showLeaderboardUI(final String id, final int timeSpan)
    {
        ensureSignedIn(true, new ActionListener()
        {
            public void onFinish(boolean success)
            {
                if (success)
                {
                    startLeaderboardIntent(id, timeSpan);
                }
            }
        });
    }
}
