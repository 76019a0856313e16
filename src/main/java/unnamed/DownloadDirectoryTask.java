/*
 * Makes sure the parent directory of the current download's target path exists, creating any
 * missing levels, and only prints the stack trace when that fails.
 */
package unnamed;

import com.sytanex.twoborange3.Services.Download.DownloadService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DownloadDirectoryTask implements Runnable {
    final DownloadService.InternalNotifBroadCast broadcast;

    public DownloadDirectoryTask(final DownloadService.InternalNotifBroadCast broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public void run() {
        try {
            FileUtils.forceMkdir(new File(DownloadService.getCurrentDownload().getPath()).getParentFile());
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
