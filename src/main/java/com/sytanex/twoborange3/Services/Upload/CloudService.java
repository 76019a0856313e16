package com.sytanex.twoborange3.Services.Upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytanex.twoborange3.Services.Base.BaseService;

import java.io.File;

import org.apache.commons.io.FileUtils;

import unnamed.BackupHelper;
import unnamed.BackupPaths;
import unnamed.BackupPreferences;
import unnamed.CloudUploadRunnable;
import unnamed.CloudUploadStopper;
import unnamed.CloudUploader;
import unnamed.CloudUploaderFactory;
import unnamed.CompressionPreferences;
import unnamed.ServiceStatus;
import unnamed.StopCloudEvent;
import com.squareup.otto.Subscribe;
import unnamed.UploadErrorNotification;
import unnamed.UploadCanceledNotification;
import unnamed.UploadPreparingNotification;
import unnamed.UploadProgressNotification;
import unnamed.UploadResult;

/**
 * Foreground service that uploads one folder to the configured cloud, file by file; upload() does
 * the work on a background thread.
 */
public class CloudService extends BaseService {
    private Thread uploadThread;
    private CloudUploader uploader;
    private File sourceFolder;
    private UploadProgressNotification notif;
    private boolean cancelled = false;

    /**
     * Start the upload service that will upload the specified folder, if the service is not already running.
     *
     * @param context       The application context.
     * @param folderToSend: Abolute path of the folder to upload.
     */
    public static void startUpload(Context context, File folderToSend) {
        // A request while the service already runs is dropped rather than restarting the upload.
        // The folder travels as a Serializable File extra.
        if (!ServiceStatus.isCloudServiceRunning(context)) {
            Intent started = new Intent(context, CloudService.class);
            started.putExtra("KEY_SOURCE_FOLDER_TO_UPLOAD", folderToSend);
            context.startService(started);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // uploader is only assigned inside upload() on the worker thread, so this branch is taken
        // until the worker has created it.
        if (uploader == null) {
            // Nothing has been started, let's prepare
            new UploadPreparingNotification(getApplication()).show();

            if (intent != null) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("KEY_SOURCE_FOLDER_TO_UPLOAD")) {
                    sourceFolder = (File) bundle.getSerializable("KEY_SOURCE_FOLDER_TO_UPLOAD");

                    // Upload runs on a background thread
                    uploadThread = new Thread(new CloudUploadRunnable(this));
                    uploadThread.start();

                    // Progress Notification
                    notif = new UploadProgressNotification(getApplicationContext());
                    // Foreground status keeps the service alive while the worker thread uploads.
                    startForeground(notif.getNotificationId(), notif.buildNotification());
                }
                // Any non-null intent ends here, even one without a folder. Only a null intent, or
                // a start after the uploader exists, returns START_STICKY_COMPATIBILITY.
                return START_NOT_STICKY;
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Returns null before upload() has built the uploader, or when no cloud is configured.
     */
    public static CloudUploader getUploader(CloudService svc) {
        return svc.uploader;
    }

    public static Thread getUploadThread(CloudService svc) {
        return svc.uploadThread;
    }

    /**
     * Runs on a StopCloudEvent from the bus. The stop work gets its own thread, and the progress
     * notification is swapped for the canceled one.
     */
    @Subscribe
    public void stopCloud(StopCloudEvent event) {
        new Thread(new CloudUploadStopper(this)).start();
        if (notif != null) notif.cancel();
        // Canceled Notification
        new UploadCanceledNotification(getApplicationContext()).show();
        stopSelf();
    }

    public static void setCancelled(CloudService svc, boolean cancelled) {
        svc.cancelled = cancelled;
    }

    /**
     * Runs on the worker thread. A missing folder stops the service without a message; a path that
     * is not a folder shows one and stops the service.
     */
    public void upload() {
        // check if the provided source folder exists
        if (!sourceFolder.exists()) {
            // The folder does not exist
            stopSelf();
            return;
        } else if (!sourceFolder.isDirectory()) {
            // The source path is not a folder; the uploader is not built yet, so the message is
            // shown as the uploaders show theirs.
            new UploadErrorNotification(getApplicationContext()).setMessage("Folder not found: " + sourceFolder.getAbsolutePath()).update();
            stopSelf();
            return;
        }

        // Do the upload

        long folderSize = FileUtils.sizeOfDirectory(sourceFolder);
        // Create proper uploader instance
        CloudUploaderFactory factory = new CloudUploaderFactory(getApplicationContext(), folderSize);
        // The factory gets the total folder size and returns null when no cloud is configured.
        uploader = factory.createUploader();
        if (uploader == null) {
            // Failed Notification
            new UploadCanceledNotification(getApplicationContext()).setMessage("No Cloud configured").show();
            stopSelf();
            return;
        }

        // Remote cleanup happens before any file of this backup is sent.
        if (new BackupPreferences(getApplicationContext()).isCleanCloudBackup()) {
            uploader.cleanUp();
        }
        // Only when zipping is off are the files placed in a remote folder named after the source
        // folder.
        if (!new CompressionPreferences(getApplicationContext()).isZipEnabled()) uploader.setRemoteFolder(sourceFolder.getName());

        // List the files present inside the specified folder
        File[] files = sourceFolder.listFiles();

        // listFiles() returns null when the path cannot be listed. An empty folder also stops
        // here, before the success and error handling below.
        if (files == null || files.length == 0) {
            // There are no files to upload inside this folder
            stopSelf();
            return;
        }

        // Notify the application about the current upload
        new UploadProgressNotification(getApplicationContext())
                .setProgress(0, files[0].getName()).show();

        UploadResult result = null;
        long completedBytes = 0;

        // upload each file
        for (File file : files) {
            // The field is read again on every pass; if it is null the loop ends with a failed
            // result.
            if (uploader == null) {
                result = new UploadResult("Upload stopped.", 0);
                break;
            }
            // try to upload this file.
            result = uploader.upload(file, completedBytes);
            // completedBytes is the offset already sent. For example, after a 3 MB file and a 5 MB
            // file it is 8 MB when the third starts. Thread.interrupted() also clears the
            // interrupt flag.
            if (result.isSuccess() && !Thread.interrupted())
                // the file was uploaded successfully, and the system has not be stopped since.
                // Let's count the total bytes uploaded
                completedBytes += file.length();
            else
                // An error occured
                break;
        }

        // the upload has finished (successfully or not), hide the progress notification.
        notif.cancel();

        // When cancelled is set through setCancelled, a failure shows no error message.
        if (result != null && result.isSuccess()) {
            // The upload finished successfully
            uploader.showStatus();
            // Delete the uploaded files if requested
            deleteUploadedFolder(sourceFolder);
        } else if (!cancelled) {
            // An error occured, display error message unless the user canceled the upload
            String errorMessage = "Error during upload";
            if (result != null) // result may be null
                errorMessage = result.getMessage();
            uploader.showMessage(errorMessage);
        }

        stopSelf();
    }

    /**
     * With delete-after-success on, this removes the uploaded folder and also the latest backup
     * when there is one and it is a different folder.
     */
    private void deleteUploadedFolder(File uploadedSource) {
        // if the "delete after upload" is activated, delete the uploaded folder.
        if (new BackupPreferences(getApplicationContext()).isDeleteAfterSuccess()) {
            // The latest backup is looked up before the input folder goes, or the one before it
            // would be taken for it.
            File latestBackup = BackupPaths.getLatestBackup(new File(BackupPaths.getBackupPath(getApplicationContext())));
            // Delete input folder
            BackupHelper.deleteRecursively(uploadedSource);
            // If the deleted folder is not the latest backup, delete the latest backup full folder
            // Absolute paths are compared, so the folder just deleted is not deleted a second time
            // through the root helper. No backup left means nothing more to delete.
            if (latestBackup != null && !uploadedSource.getAbsolutePath().equals(latestBackup.getAbsolutePath()))
                BackupHelper.deleteWithRoot(getApplicationContext(), latestBackup.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        // notif is null when no start command ever carried a folder.
        if (notif != null)
            notif.cancel();
        super.onDestroy();
    }
}
