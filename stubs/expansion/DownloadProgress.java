// Replacement for the APK expansion downloader library (stubs/): bytes fetched of all to fetch.
package expansion;

public class DownloadProgress {
    public long overallTotal;
    public long overallProgress;

    public DownloadProgress(long overallTotal, long overallProgress) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
    }
}
