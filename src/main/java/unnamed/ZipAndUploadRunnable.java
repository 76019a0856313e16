package unnamed;

import com.sytanex.twoborange3.Services.Upload.CloudService;
import com.sytanex.twoborange3.Services.Zip.ZipperService;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;

/**
 * Zips the service's source folder, then starts a cloud upload of the folder holding the zip.
 */
public class ZipAndUploadRunnable implements Runnable {

    final ZipperService  service;

    public ZipAndUploadRunnable(ZipperService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Run with the lowest priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        // Only ZipException is caught here; other exceptions propagate out of run.
        try {
            // Lets check if we have enough free space to handle this Zipping. If no, we cancel, and notify the user
            long freeSpace = ZipperService.getDestinationFile(service).getParentFile().getFreeSpace();

            // Compares the uncompressed size of the source folder with the free space of the
            // destination folder's filesystem.
            if (FileUtils.sizeOfDirectory(ZipperService.getSourceFolder(service)) <= freeSpace) {
                service.zipFolder();
                if (ZipperService.getProgressMonitor(service).isCancelAllTasks()) {
                    // The Zip was canceled by the User
                    new UploadErrorNotification(service.getApplicationContext()).setMessage("Upload cancelled.").show();
                } else {
                    // Start the upload to the cloud
                    if (new BackupPreferences(service.getApplicationContext()).canBackup(false)) {
                        // The whole parent folder is handed to the upload, not only the zip.
                        CloudService.startUpload(service.getApplicationContext(), ZipperService.getDestinationFile(service).getParentFile());
                    } else {
                        new UploadErrorNotification(service.getApplicationContext()).setMessage("Cloud not activated.").show();
                    }
                }
            } else {
                // Not enough free space
                new ZipFailedNotification(service.getApplicationContext()).setText("Not enough free space.").show();
                // The service is stopped only on this path and on a zip error. Success and
                // cancellation leave it running here.
                service.stopSelf();
            }
        } catch (ZipException e) {
            new ZipFailedNotification(service.getApplicationContext()).setText("Zip failed: " + e.getLocalizedMessage()).show();
            // We are done, so we stop the Service
            service.stopSelf();
        }
    }
}
