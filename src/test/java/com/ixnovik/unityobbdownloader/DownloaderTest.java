/*
 * Robolectric tests for Downloader, which looks for the game's expansion obb files and starts
 * DownloaderServiceImpl when the main file is missing. Listeners receive integer states. With the
 * files present, the downloader becomes ready after a second. An obb folder that cannot be written
 * reports a permission or no-storage error. The storage permission is requested through
 * AdaptorActivity with request code 8724.
 */
package com.ixnovik.unityobbdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import expansion.DownloadStarter;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private Activity game;
    /**
     * States and permission answers, in the order the listeners received them.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // The device's part: its external storage, new for each test, and mounted.
        ShadowEnvironment.addExternalDir("sdcard" + System.nanoTime());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the expansion file name from the kind, version 7 and the package name, inside the
     * app's obb folder; 7 matches the version passed to Downloader below.
     */
    private File obb(String kind) {
        return new File(game.getObbDir(), kind + ".7." + game.getPackageName() + ".obb");
    }

    /**
     * Advances the main looper's clock by millis and runs the posted work that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next service the app started, or null when there is none.
     */
    private String startedService() {
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void withTheExpansionFilesPresentItIsReadyAfterASecond() throws IOException {
        assertTrue(obb("main").createNewFile());
        Downloader downloader = new Downloader(game, 7, 0);
        downloader.addListener(heard::add);
        downloader.initialize();
        // At 900 ms nothing has been reported yet; the ready state arrives between 900 and 1000
        // ms.
        idle(900);
        assertFalse(downloader.isReady());
        idle(100);
        assertEquals("[0]", heard.toString());
        assertTrue(downloader.isReady());
        assertEquals(1f, downloader.getDownloadProgress(), 0);
        assertEquals(obb("main").getPath(), downloader.getObbPath());
        // The patch path is looked up on each call: null before the file exists, and its path once
        // the file is created.
        assertNull(downloader.getPatchPath());
        assertTrue(obb("patch").createNewFile());
        assertEquals(obb("patch").getPath(), downloader.getPatchPath());
        // A listener added after the downloader is ready receives state 0 at once, without idling.
        downloader.addListener(heard::add);
        assertEquals("[0, 0]", heard.toString());
        // All needed files were present, so no service was started.
        assertNull(startedService());
    }

    @Test
    public void withTheMainFileMissingTheDownloadServiceIsRefusedItsLicence() {
        // No obb file is created in this test, so the main file is missing.
        Downloader downloader = new Downloader(game);
        downloader.addListener(heard::add);
        downloader.initialize();
        idle(0);
        // Android 12 refuses a PendingIntent that does not say whether it is mutable.
        PendingIntent tap = shadowOf(game.getApplication()).peekNextStartedService()
                .getParcelableExtra(DownloadStarter.EXTRA_NOTIFICATION_INTENT);
        assertTrue(shadowOf(tap).isImmutable());
        assertEquals(DownloaderServiceImpl.class.getName(), startedService());
        assertEquals("[" + OBBListener.STATE_INTERNET_ERROR + "]", heard.toString());
        assertFalse(downloader.isReady());
        assertEquals(0f, downloader.getDownloadProgress(), 0);
        assertNull(downloader.getObbPath());

        // A second initialize starts the service again. The list now reads [1, 1], so it reports
        // the same state again, with STATE_INTERNET_ERROR being 1.
        downloader.initialize();
        idle(0);
        assertEquals(DownloaderServiceImpl.class.getName(), startedService());
        assertEquals("[1, 1]", heard.toString());
    }

    @Test
    public void anObbFolderThatCannotBeWrittenIsNoStorageOrAPermissionError() throws IOException {
        // The write probe's own file already there counts as a folder that can't be written.
        assertTrue(new File(game.getObbDir(), "dummy.txt").createNewFile());
        Downloader downloader = new Downloader(game);
        downloader.addListener(heard::add);
        // Without the write permission, the first initialize reports STATE_PERMISSION_ERROR; once
        // the permission is granted, the failed write probe gives STATE_NOSTORAGE.
        downloader.initialize();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloader.initialize();
        assertEquals("[" + OBBListener.STATE_PERMISSION_ERROR + ", " + OBBListener.STATE_NOSTORAGE + "]", heard.toString());
        // Neither error starts the download service.
        assertNull(startedService());
    }

    /**
     * Requests the permission, builds the AdaptorActivity that the request started, and checks
     * that it asked with request code 8724.
     */
    private ActivityController<AdaptorActivity> permissionRequest(Downloader downloader) {
        downloader.requestPermission(heard::add);
        ActivityController<AdaptorActivity> adaptor = Robolectric.buildActivity(AdaptorActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        assertEquals(8724, shadowOf(adaptor.get()).getLastRequestedPermission().requestCode);
        return adaptor;
    }

    @Test
    public void asksForTheStoragePermissionThroughTheAdaptorActivity() {
        Downloader downloader = new Downloader(game);
        assertFalse(downloader.checkSelfPermission());
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        AdaptorActivity adaptor = permissionRequest(downloader).get();
        // A denial answers false and finishes the adaptor.
        adaptor.onRequestPermissionsResult(8724, permission, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(adaptor.isFinishing());
        // An empty result array, as Android gives when a request is interrupted, also answers
        // false.
        permissionRequest(downloader).get().onRequestPermissionsResult(8724, permission, new int[0]);
        permissionRequest(downloader).get().onRequestPermissionsResult(8724, permission,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("[false, false, true]", heard.toString());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(downloader.checkSelfPermission());
        // shouldSowPermissionRationale follows the package manager's rationale flag for the
        // storage permission.
        assertFalse(downloader.shouldSowPermissionRationale());
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        assertTrue(downloader.shouldSowPermissionRationale());

        // Permission settings open on this app's details page, addressed by a package: URI.
        downloader.openPermissionSettings();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getData().toString());
    }

    @Test
    public void theAlarmReceiverStartsTheDownloadServiceAgain() {
        // An empty intent is enough for the receiver to start the download service.
        new AlarmReceiverImpl().onReceive(game.getApplication(), new Intent());
        assertEquals(DownloaderServiceImpl.class.getName(), startedService());
    }
}
