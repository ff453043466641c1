// Replacement for the APK expansion downloader library (stubs/): what a client of the download
// service hears.
package expansion;

import android.os.Messenger;

public interface DownloaderClient {
    void onServiceConnected(Messenger messenger);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgress progress);
}
