/*
 * Stops a cloud upload. It marks the service cancelled, cancels its uploader if one exists, and
 * interrupts the upload thread if that thread is alive. The null checks let it run before any
 * upload has started.
 */
package unnamed;

import com.sytanex.twoborange3.Services.Upload.CloudService;

public class CloudUploadStopper implements Runnable {
    final CloudService service;

    public CloudUploadStopper(final CloudService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The flag is set before cancelling and interrupting, so it is already true when those
        // take effect.
        CloudService.setCancelled(this.service, true);
        if (CloudService.getUploader(this.service) != null) {
            CloudService.getUploader(this.service).cancel();
        }
        // The thread is interrupted only while it is still alive.
        if (CloudService.getUploadThread(this.service) != null && CloudService.getUploadThread(this.service).isAlive()) {
            CloudService.getUploadThread(this.service).interrupt();
        }
    }
}
