/*
 * A single Robolectric test that runs each plug-in on one Activity in turn and prints what comes
 * back, instead of asserting. The order matters: storage is set up before the Activity is built,
 * the SocialImpl signed in by gameServices is handed to savedGames, and videoPlayer pauses the
 * display clock through VideoDevice.decodes, then resumes it at the end so later parts get frames
 * without help. Between asynchronous calls GameDevice.idle() lets pending work and callbacks
 * finish, so each printed result follows the call that caused it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.StoreConsole;
import com.ixnovik.assetlocator.AssetLocator;
import com.ixnovik.assetlocator.InputStreamWrapper;
import com.ixnovik.iap.Manager;
import com.ixnovik.oddmarbilling.OddmarPurchaseHandler;
import com.ixnovik.unitygameintegration.GameDevice;
import com.ixnovik.unitygameintegration.SocialImpl;
import com.ixnovik.unitygameintegration.UIListener;
import com.ixnovik.unityobbdownloader.Downloader;
import com.ixnovik.unitysavegames.SaveGames;
import com.ixnovik.unityvideoplayer.AssetDescriptor;
import com.ixnovik.unityvideoplayer.Listener;
import com.ixnovik.unityvideoplayer.PlayParams;
import com.ixnovik.unityvideoplayer.VideoDevice;
import com.ixnovik.unityvideoplayer.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Does Unity's part: builds the game's Activity, creates each plug-in on it as the game's scripts
 * would, calls it and prints what comes back. Where Robolectric needs it, it also does the device's
 * part. Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity game;

    private static void idle(long millis) {
        VideoDevice.idle(millis);
    }

    private String file(String name, byte[] bytes) throws IOException {
        File file = new File(game.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getPath();
    }

    @Test
    public void run() throws Exception {
        // An external directory is registered and reported as mounted before the Activity and any
        // plug-in exist.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        assetLocator();
        videoPlayer();
        SocialImpl social = gameServices();
        savedGames(social);
        purchases();
        obbDownloader();
    }

    private void assetLocator() throws Exception {
        AssetLocator locator = new AssetLocator(game, game.getPackageName());
        System.out.println("[assets] data/: " + Arrays.toString(locator.ListAssets("data")));
        InputStreamWrapper reader = locator.GetReaderWrapper("data/digits.bin");
        // Read returns how many bytes it read; only that many bytes from the start of GetBytes()
        // are printed.
        int read = reader.Read(4);
        System.out.println("[assets] read " + read + " bytes: " + new String(reader.GetBytes(), 0, read)
                + ", length " + reader.GetLength());
        // Origin 2 counts from the end of the asset and origin 0 from its start, as the printed
        // labels say.
        System.out.println("[assets] seek 3 from the end -> " + reader.Seek(3, 2) + ", read "
                + (reader.Read(3) > 0 ? new String(reader.GetBytes()) : ""));
        System.out.println("[assets] seek back to 2 -> " + reader.Seek(2, 0) + ", position " + reader.GetPosition());
        reader.Close();
    }

    private void videoPlayer() throws Exception {
        // The device's part: a 2 s video 1280x720, prepared in 50 ms.
        VideoDevice.decodes(2000, 50, 1280, 720);
        FrameLayout container = new FrameLayout(game);
        game.setContentView(container);
        // Cues at 200-600 ms and 800-1500 ms, both inside the 2 s video.
        String srt = file("intro.srt", ("1\n00:00:00,200 --> 00:00:00,600\nOnce upon a time\n\n"
                + "2\n00:00:00,800 --> 00:00:01,500\nthere was a game\n").getBytes());

        VideoPlayer player = new VideoPlayer(game, container);
        PlayParams params = new PlayParams();
        params.scalingMode = 1;
        player.playFullScreenVideo(new AssetDescriptor(file("intro.mp4", new byte[64])), new AssetDescriptor(srt), null,
                new Listener() {
                    public void onStart() {
                        System.out.println("[video] onStart");
                    }

                    public void onFinish() {
                        System.out.println("[video] onFinish");
                    }
                }, params);
        VideoDevice.createSurface(player);
        SurfaceView surfaceView = VideoDevice.surfaceView(player);
        TextView subtitle = player.findViewById(com.ixnovik.unityvideoplayer.R.id.subtitleText);
        String seen = null;
        // Polls every 50 ms up to 1500 ms and prints a line only when the shown text changes. A
        // hidden subtitle reads as null, so each cue is printed once.
        for (int time = 0; time < 1500; time += 50) {
            idle(50);
            String now = subtitle.isShown() ? subtitle.getText().toString() : null;
            if (now != null && !now.equals(seen)) {
                System.out.println("[video] subtitle: " + now);
            }
            seen = now;
        }
        System.out.println("[video] surface " + surfaceView.getLayoutParams().width + "x"
                + surfaceView.getLayoutParams().height + " in " + player.getWidth() + "x" + player.getHeight());
        // The tap shows the skip button, and clicking the button ends playback.
        player.performClick();
        View skip = player.findViewById(com.ixnovik.unityvideoplayer.R.id.skipView);
        System.out.println("[video] tap: skip button shown " + skip.isShown());
        skip.performClick();
        // The frame after the player left the container, then frames come by themselves again.
        idle(100);
        // Frames are resumed after the player has left the container, so the later
        // GameDevice.idle() calls need no manual frame steps.
        ShadowChoreographer.setPaused(false);
    }

    private SocialImpl gameServices() {
        SocialImpl social = new SocialImpl(game, new UIListener() {
            public void uiClosed() {
                System.out.println("[games] uiClosed");
            }

            public void uiOpened() {
                System.out.println("[games] uiOpened");
            }
        }, new String[0], "server-client-id");
        // The account must exist before the sign-in dialog; runSignInScreen completes the screen
        // that displayLoginDialogIfNecessary opened.
        GameDevice.addGoogleAccount(game, "player@example.com");
        social.displayLoginDialogIfNecessary(true, success -> System.out.println("[games] signed in: " + success));
        GameDevice.runSignInScreen(game);
        System.out.println("[games] player id " + social.getId() + ", server auth code " + social.getServerAuthCode());

        social.reportScore(4200, "high_scores");
        social.reportProgress("first_win", 75.5);
        // The score and progress reported above come back in the extras of the screens that
        // follow. Closing the leaderboard screen leads on to the all-leaderboards screen, which
        // nextScreen picks up next.
        social.showLeaderboardUI("high_scores", 1);
        GameDevice.Screen leaderboard = GameDevice.nextScreen(game);
        Intent shown = leaderboard.request.intent;
        System.out.println("[games] leaderboard screen: " + shown.getStringExtra("leaderboardId") + ", time span "
                + shown.getIntExtra("timeSpan", -1) + ", best score " + shown.getLongExtra("score", 0));
        leaderboard.close(Activity.RESULT_CANCELED, null);
        GameDevice.Screen all = GameDevice.nextScreen(game);
        System.out.println("[games] all leaderboards: " + all.request.intent.getBundleExtra("scores"));
        all.close(Activity.RESULT_CANCELED, null);
        social.showAchievementsUI();
        GameDevice.Screen achievements = GameDevice.nextScreen(game);
        System.out.println("[games] achievements: " + achievements.request.intent.getBundleExtra("progress"));
        achievements.close(Activity.RESULT_CANCELED, null);
        return social;
    }

    private void savedGames(SocialImpl social) {
        SaveGames device = new SaveGames(social);
        device.downloadAllEntries(success -> System.out.println("[saves] downloaded: " + success));
        GameDevice.idle();
        // Saved with null listeners, so only the commit prints a result.
        device.saveObject("slot1", "hero", "level 3".getBytes(), 1700000000L, null);
        device.saveObject("slot1", "inventory", "sword, shield".getBytes(), 1700000100L, null);
        device.commitChanges(success -> System.out.println("[saves] committed: " + success));
        GameDevice.idle();

        // A second instance on the same player downloads the tree the first one committed.
        SaveGames otherDevice = new SaveGames(social);
        otherDevice.downloadAllEntries(success -> System.out.println("[saves] other device downloaded: " + success));
        GameDevice.idle();
        for (SaveGames.FileInfo info : otherDevice.getAllObjects("slot1")) {
            System.out.println("[saves] " + info.name + " = " + new String(info.bytes) + " @ " + info.dateTime);
        }
    }

    private void purchases() {
        // The store console's part: the game's products.
        StoreConsole.addProduct(game, "gems", "Gems", "A bag of gems", "0.99 EUR");
        Manager manager = new Manager(game);
        // The product must be added before details are prepared; the callback gets a ready flag
        // and an error.
        manager.prepareSkuDetails(new String[] {"gems"}, (ready, error) -> System.out.println("[iap] details: " + ready));
        GameDevice.idle();
        Manager.Details gems = manager.getSkuDetails("gems");
        System.out.println("[iap] " + gems.getTitle() + ", " + gems.getPrice() + ": " + gems.getDescription());
        manager.doInappPurchase("gems", (bought, error) -> System.out.println("[iap] bought: " + bought + " (" + error + ")"));
        GameDevice.idle();

        OddmarPurchaseHandler handler = new OddmarPurchaseHandler(game, game);
        // Lets the handler's setup finish before the first purchase is made.
        GameDevice.idle();
        handler.PurchaseProduct("gems", bought -> System.out.println("[billing] bought: " + bought));
        GameDevice.idle();
        handler.HasProductBeenPurchased("gems", owned -> System.out.println("[billing] owned: " + owned));
        GameDevice.idle();
    }

    private void obbDownloader() throws IOException {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Downloader missing = new Downloader(game);
        missing.addListener(state -> System.out.println("[obb] without the files, state " + state));
        // Without OBB files, the state printed by the listener is the downloader's answer to their
        // absence.
        missing.initialize();
        idle(0);
        System.out.println("[obb] ready " + missing.isReady() + ", main " + missing.getObbPath());

        // Named by the OBB convention of main, version, package and obb. Version 7 matches the
        // second Downloader argument, with 0 for the patch.
        File main = new File(game.getObbDir(), "main.7." + game.getPackageName() + ".obb");
        main.createNewFile();
        Downloader present = new Downloader(game, 7, 0);
        present.addListener(state -> System.out.println("[obb] with the files, state " + state));
        present.initialize();
        // A full second on the clock lets the check complete before readiness, paths and progress
        // are printed.
        idle(1000);
        System.out.println("[obb] ready " + present.isReady() + ", main " + present.getObbPath() + ", patch "
                + present.getPatchPath() + ", progress " + present.getDownloadProgress());
    }
}
