/*
 * Immutable event carrying one download percentage, which subscribers read through getProgress.
 */
package unnamed;

/**
 * Bus event: the percent done of the running package download.
 */
public class DownloadProgressEvent {
    private final int progress;

    public DownloadProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
