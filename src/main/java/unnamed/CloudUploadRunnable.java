/*
 * Runnable that runs CloudService.upload on whichever thread executes it, and returns when upload
 * returns.
 */
package unnamed;

import com.sytanex.twoborange3.Services.Upload.CloudService;

public class CloudUploadRunnable implements Runnable {
    final CloudService service;

    public CloudUploadRunnable(final CloudService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Delegates the whole upload to the service on this thread.
        this.service.upload();
    }
}
