/*
 * Adapts a Dropbox ProgressListener so that subclasses supply the progress-report interval through
 * getInterval().
 */
package unnamed;

import com.dropbox.client2.ProgressListener;

/**
 * Dropbox upload progress listener whose call interval subclasses give as getInterval().
 */
public abstract class ProgressCallback extends ProgressListener {

    /**
     * Shortest time in milliseconds between two onProgress calls.
     */
    public abstract long getInterval();

    @Override
    public long progressInterval() {
        // The library reads progressInterval to space its onProgress calls. This forwards it to
        // the subclass value each time it is asked.
        return getInterval();
    }
}
