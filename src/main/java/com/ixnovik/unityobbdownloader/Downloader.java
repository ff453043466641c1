/*
 * Manages the app's main and patch .obb files for a host activity. It checks whether the files
 * named after the installed version code exist; if not, it starts the download service, tracks
 * progress and maps the service's state codes onto OBBListener states. Callers construct it,
 * register listeners with addListener, then call initialize, which runs startDownload.
 * STATE_SUCCESS is only set by scheduleFinish, which after a delay may rename files saved under
 * the requested versions, notifies listeners and drops them. The permission helpers check or
 * request storage write access, using AdaptorActivity for the request.
 */
package com.ixnovik.unityobbdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;

import expansion.ClientStub;
import expansion.DownloadProgress;
import expansion.DownloadStarter;
import expansion.DownloaderClient;
import expansion.DownloaderHelpers;
import expansion.ServiceProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

public class Downloader implements DownloaderClient {
    private int versionCode;
    private String packageName;
    /**
     * Resolved lazily by prepareObbDir and kept once set. It stays null while external storage has
     * never been seen mounted.
     */
    private File obbDir = null;
    private Activity activity;
    private ClientStub downloaderClient;
    /**
     * Set once startDownload passes its storage checks, so later calls do nothing. It is cleared
     * only by the terminal error codes in onDownloadStateChanged.
     */
    private boolean inProgress = false;
    private boolean initialized = false;
    private int state = OBBListener.STATE_IDLE;
    private float progress = 0;
    /**
     * Requested main and patch versions name the downloaded files, while lookups use versionCode.
     * A value of 0 or less means that file is not needed.
     */
    private int mainVersion;
    private int patchVersion;
    private ArrayList<OBBListener> listeners = new ArrayList<>();
    /**
     * Guards scheduleFinish so only its first call posts the finishing task. The force flag of any
     * later call is ignored.
     */
    private boolean finishScheduled = false;


    private void scheduleFinish(final boolean force) {
        if (finishScheduled)
            return;

        finishScheduled = true;

        // The no-argument Handler posts to the calling thread's Looper, so scheduleFinish must run
        // on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (force) {
                    // Forced finishes follow a service download, whose files may carry the
                    // requested versions rather than versionCode.
                    promoteTempObb(true);
                    promoteTempObb(false);
                }
                state = OBBListener.STATE_SUCCESS;
                progress = 1f;
                notifyStateChange(state);
                // Listeners are dropped after success; from then on addListener answers new
                // listeners at once instead of storing them.
                listeners.clear();
            }
        }, 1000);
    }
    private boolean prepareObbDir() {
        if (obbDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                obbDir = this.activity.getObbDir();
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * With this constructor both versions equal versionCode, so downloaded and looked-up names
     * match and promoteTempObb never renames.
     */
    public Downloader(Activity activity) {
        // Runs before activity is assigned, so it reads from the parameter. If the package lookup
        // fails, versionCode stays 0.
        this.readVersionCode(activity);

        mainVersion = versionCode;
        patchVersion = mainVersion;
        this.activity = activity;
    }

    public Downloader(Activity activity, int mainVersion, int patchVersion) {
        this.readVersionCode(activity);

        this.mainVersion = mainVersion;
        this.patchVersion = patchVersion;
        this.activity = activity;
    }

    private void readVersionCode(Activity activity) {
        packageName = activity.getPackageName();

        try {
            PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode exists from API 28, and the int cast keeps only its low 32 bits.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                versionCode = (int) pkgInfo.getLongVersionCode();
            }
            else {
                versionCode = pkgInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void notifyStateChange(int newState) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onStateChange(newState);
        }
    }

    private String currentObbPath(boolean main) {
        return buildObbPath(main, true);
    }

    /**
     * For example, with mainVersion 3, versionCode 7 and package name pkg, the main path is
     * obbDir/main.3.pkg.obb when useVersionCode is false and obbDir/main.7.pkg.obb when it is
     * true.
     */
    private String buildObbPath(boolean main, boolean useVersionCode) {
        int version;
        String prefix;

        if (main) {
            version = mainVersion;
            prefix = "main";
        }
        else {
            version = patchVersion;
            prefix = "patch";
        }

        if (useVersionCode)
            version = versionCode;

        return obbDir + File.separator + prefix + "." + version + "." + packageName + ".obb";
    }


    private boolean needsDownload(boolean main) {
        if (main) {
            if (mainVersion <= 0)
                return false;
        }
        else if (patchVersion <= 0)
            return false;

        // Existence is checked at the versionCode name, so a file saved under a different
        // requested version counts as missing until promoteTempObb renames it.
        return !fileExists(currentObbPath(main));
    }

    boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    private boolean canWriteObbDir() {
        boolean granted = false;
        if (prepareObbDir()) {
            File testFile = new File(obbDir, "dummy.txt");
            try {
                // Write access counts as granted only when the probe file is absent beforehand and
                // both creating and deleting it succeed. A leftover dummy.txt makes the check
                // fail.
                if (!testFile.exists() && testFile.createNewFile() && testFile.delete())
                    granted = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.getLogger("ExpansionDowloader").info("permission granted: " + granted);
        return granted;
    }

    private void log(String msg) {
        Logger.getLogger(this.getClass().toString()).info(msg);
    }

    private void promoteTempObb(boolean main) {
        String tempPath = buildObbPath(main, false);
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            String newPath = currentObbPath(main);
            // When the requested version equals versionCode the two paths are equal and nothing is
            // renamed. The rename result is only logged.
            if (!newPath.equals(tempPath)) {
                boolean renameSuccess = tempFile.renameTo(new File(newPath));
                log("rename result: " + renameSuccess);
            }
        }
    }

    private void startDownload() {
        // Each guard returns before inProgress is set, so a call that fails the storage or write
        // checks can be repeated later. Unmounted storage returns without any notification.
        if (inProgress) return;
        if (!prepareObbDir()) return;
        if (!canWriteObbDir()) {
            // A failed write while the permission is held is reported as STATE_NOSTORAGE; without
            // the permission it is reported as STATE_PERMISSION_ERROR.
            state = (this.checkSelfPermission()) ? OBBListener.STATE_NOSTORAGE : OBBListener.STATE_PERMISSION_ERROR;
            this.notifyStateChange(state);
            return;
        }
        inProgress = true;

        // When both files already exist or are not required, the finish is not forced, so no
        // renaming is tried.
        boolean noDownload = !needsDownload(true) && !needsDownload(false);
        if (noDownload) {
            scheduleFinish(false);
            return;
        }

        log("start download intent");
        // The pending intent reopens this activity's class with FLAG_ACTIVITY_NEW_TASK and
        // FLAG_ACTIVITY_CLEAR_TOP, and is handed to startIfRequired.
        Intent notifierIntent = new Intent(this.activity, this.activity.getClass());
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this.activity,
                0,
                notifierIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
            int startResult = DownloadStarter.startIfRequired(this.activity,
                    pendingIntent,
                    DownloaderServiceImpl.class);

            // A result of 0 means the service had nothing to download.
            if (startResult != 0) {
                // The stub is stored before connect because onServiceConnected reads its
                // messenger. From here on, progress and state arrive through the callbacks below.
                downloaderClient = DownloadStarter.createClientStub(this, DownloaderServiceImpl.class);
                downloaderClient.connect(this.activity);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On this failure inProgress stays true, so later initialize calls do nothing.
            return;
        }

        // Reached when startIfRequired returns 0. The forced finish renames any files saved under
        // the requested versions.
        scheduleFinish(true);
    }

    public void addListener(OBBListener listener) {
        // A listener added after success is called once immediately and is never stored.
        if (state == OBBListener.STATE_SUCCESS)
            listener.onStateChange(state);
        else
            listeners.add(listener);
    }


    public boolean checkSelfPermission() {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();

        // Checks the permission for this process's own pid and uid.
        return this.activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
    }

    public float getDownloadProgress() {
        return progress;
    }

    public String getObbPath() {
        if (prepareObbDir()) {
            String path = currentObbPath(true);
            File file = new File(path);
            // Returns the versionCode-named main path only when a regular file exists there,
            // otherwise null. getPatchPath does the same for the patch file.
            if (file.isFile())
                return path;
        }
        return null;
    }

    public String getPatchPath() {
        if (prepareObbDir()) {
            String path = currentObbPath(false);
            File file = new File(path);
            if (file.isFile())
                return path;
        }
        return null;
    }

    public void initialize() {
        this.startDownload();
    }

    public boolean isReady() {
        return state == OBBListener.STATE_SUCCESS;
    }

    @Override
    public void onDownloadProgress(DownloadProgress progress) {
        log("onDownloadProgress: " + progress.overallProgress + " / " + progress.overallTotal);
        // For example, 50 of 200 gives 0.25. A total of 0 gives Infinity or NaN because the
        // division is done in floating point.
        this.progress = (float)progress.overallProgress / progress.overallTotal;
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        DownloaderHelpers.describeState(newState);
        log("state changed: " + newState);
        // Codes 1 to 5 update state or finish without reaching notifyStateChange below. The other
        // listed codes notify listeners, and unlisted codes are ignored.
        switch (newState) {
            // These states are stored without notifying listeners.
            case 1:
                state = OBBListener.STATE_IDLE;
                return;
            case 2:
            case 3:
            case 4:
                state = OBBListener.STATE_DOWNLOADING;
                return;
            case 5:
                if (downloaderClient != null) {
                    downloaderClient.disconnect(activity);
                }
                // Code 5 is the only service code that leads to success, through a forced finish
                // after disconnecting.
                scheduleFinish(true);
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                state = OBBListener.STATE_INTERNET_ERROR;
                break;
            case 12:
                state = OBBListener.STATE_DOWNLOADING;
                break;
            case 14:
                state = OBBListener.STATE_NOSTORAGE;
                break;
            case 15:
            case 16:
            case 18:
            case 19:
                state = OBBListener.STATE_INTERNET_ERROR;
                // These codes and 17 clear inProgress and disconnect, so initialize can start a
                // new attempt. Codes 6 to 14 keep both the connection and the guard.
                inProgress = false;
                if (downloaderClient != null) {
                    downloaderClient.disconnect(activity);
                }
                break;
            case 17:
                inProgress = false;
                if (downloaderClient != null) {
                    downloaderClient.disconnect(activity);
                }
                state = OBBListener.STATE_NOSTORAGE;
                break;
            default:
                return;
        }

        notifyStateChange(state);
    }

    /**
     * Called when the service has connected; hands this client's
     * messenger to the service.
     */
    @Override
    public void onServiceConnected(Messenger messenger) {
        log("onServiceConnected");
        // downloaderClient is assigned in startDownload before connect, so it is set by the time
        // the service connects.
        ServiceProxy.create(messenger).onClientUpdated(downloaderClient.getMessenger());
    }

    public void openPermissionSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the system app-details screen for this package, where the user can change the
        // app's permissions.
        Uri uri = Uri.fromParts("package", this.activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public void requestPermission(final PermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request needs an Activity whose onRequestPermissionsResult it receives, so it
            // goes through AdaptorActivity, which calls back once created.
            AdaptorActivity.launch(this.activity, new AdaptorActivity.Listener() {
                    AdaptorActivity adaptor = null;
                    @Override
                    public void onCreate(AdaptorActivity a) {
                        adaptor = a;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            adaptor.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8724);
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Only results carrying the request code used in onCreate are handled; any
                        // others leave the adaptor open and the caller unanswered.
                        if (requestCode == 8724) {
                            adaptor.finish();
                            // An empty result array counts as denied.
                            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                            listener.requestResult(granted);
                        }
                    }
                });
        }
        else {
            // Before API 23 permissions are granted at install time, so the result is reported as
            // granted without asking.
            listener.requestResult(true);
        }
    }

    public boolean shouldSowPermissionRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 this method returns false without asking the activity.
            return activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else {
            return false;
        }
    }
}
