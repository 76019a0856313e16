/*
 * Runs the download service's queue on the current thread after dropping that thread to the lowest
 * scheduling priority.
 */
package unnamed;

import android.os.Process;

import com.sytanex.twoborange3.Services.Download.DownloadService;

public class DownloadPriorityRunnable implements Runnable {

    final DownloadService service;

    public DownloadPriorityRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        DownloadService.runQueue(service);
    }
}
