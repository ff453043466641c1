// Replacement for the APK expansion downloader library (stubs/): starts the download service when
// the app's main expansion file (main.<versionCode>.<package>.obb in its OBB folder) is missing.
package expansion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public final class DownloadStarter {
    public static final String EXTRA_NOTIFICATION_INTENT = "expansion.NOTIFICATION_INTENT";

    private DownloadStarter() {
    }

    /** Returns 0 when nothing needs downloading, else 2 once the service is started. */
    public static int startIfRequired(Context context, PendingIntent notificationIntent, Class<?> service)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        long versionCode = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        if (new File(context.getObbDir(), "main." + versionCode + "." + packageName + ".obb").isFile()) {
            return 0;
        }
        context.startService(new Intent(context, service).putExtra(EXTRA_NOTIFICATION_INTENT, notificationIntent));
        // Never 1 here, unlike the downloader library, which returns 1 when a licence check must
        // run before downloading.
        return 2;
    }

    public static int startFromAlarm(Context context, Intent alarm, Class<?> service)
            throws PackageManager.NameNotFoundException {
        return startIfRequired(context, alarm.getParcelableExtra(EXTRA_NOTIFICATION_INTENT), service);
    }

    public static ClientStub createClientStub(DownloaderClient client, Class<?> service) {
        return new ClientStub(client, service);
    }
}
