// Replacement for the APK expansion downloader library (stubs/): the names of the service's states,
// whose codes are those of Downloader.onDownloadStateChanged.
package expansion;

public final class DownloaderHelpers {
    public static final int STATE_IDLE = 1;
    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_FAILED_UNLICENSED = 15;

    private static final String[] NAMES = {"idle", "fetching url", "connecting", "downloading", "completed",
            "paused: network unavailable", "paused by request", "paused: wifi disabled, cellular not allowed",
            "paused: cellular not allowed", "paused: wifi disabled", "paused: wifi needed", "paused: roaming",
            "paused: network setup failed", "paused: storage unavailable", "failed: unlicensed",
            "failed: fetching url", "failed: storage full", "failed: cancelled", "failed"};

    private DownloaderHelpers() {
    }

    public static String describeState(int state) {
        return state >= 1 && state <= NAMES.length ? NAMES[state - 1] : "unknown state " + state;
    }
}
