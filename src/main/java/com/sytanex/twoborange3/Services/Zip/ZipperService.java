package com.sytanex.twoborange3.Services.Zip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sytanex.twoborange3.Services.Base.BaseService;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

import unnamed.CompressionPreferences;
import net.lingala.zip4j.progress.ProgressMonitor;
import unnamed.StopZipEvent;
import com.squareup.otto.Subscribe;
import unnamed.TaskProgressMonitor;
import unnamed.ZipAndUploadRunnable;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import unnamed.ZipProgressNotification;

/**
 * Foreground service that zips one folder into an archive, optionally split and encrypted; the
 * work runs on a background thread.
 */
public class ZipperService extends BaseService {
    private File sourceFolder;
    private ProgressMonitor progressMonitor;
    private File destinationFile;

    /**
     * There is no running check here, so every call sends a new start command.
     */
    public static void startZip(Context context, File folderToZip, File destinationFile) {
        Intent started = new Intent(context, ZipperService.class);
        started.putExtra("KEY_SOURCE_FOLDER_TO_ZIP", folderToZip);
        started.putExtra("KEY_DESTINATION_FOLDER_TO_ZIP", destinationFile);

        context.startService(started);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no folders, so there is nothing to do.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }

        final Bundle bundle = intent.getExtras();
        // The fields below belong to the zip already running, if any, so a start meanwhile is
        // dropped rather than taking them over.
        if (sourceFolder == null && bundle != null && bundle.containsKey("KEY_SOURCE_FOLDER_TO_ZIP") && bundle.containsKey("KEY_DESTINATION_FOLDER_TO_ZIP")) {
            sourceFolder = (File) bundle.getSerializable("KEY_SOURCE_FOLDER_TO_ZIP");
            destinationFile = (File) bundle.getSerializable("KEY_DESTINATION_FOLDER_TO_ZIP");

            // Missing parent directories are created so the archive can be written.
            if (!destinationFile.getParentFile().exists()) {
                destinationFile.getParentFile().mkdirs();
            }

            // Launch Taks in background
            new Thread(new ZipAndUploadRunnable(this)).start();

            // Launch progress notification
            ZipProgressNotification notif = new ZipProgressNotification(getApplication());
            startForeground(notif.getNotificationId(), notif.buildNotification());
            return START_NOT_STICKY;
        }

        // Without both extras, or while a zip runs, no thread is started and the service is not put
        // in the foreground.
        return START_NOT_STICKY;
    }

    public static File getSourceFolder(ZipperService svc) {
        return svc.sourceFolder;
    }

    public static File getDestinationFile(ZipperService svc) {
        return svc.destinationFile;
    }

    public static ProgressMonitor getProgressMonitor(ZipperService svc) {
        return svc.progressMonitor;
    }

    public void zipFolder() throws ZipException {
        // Delete the zip file if it already exists
        destinationFile.delete();

        ZipFile zip = new ZipFile(destinationFile);
        CompressionPreferences prefs = new CompressionPreferences(getApplicationContext());

        // Run the zip operation in its own thread
        zip.setRunInThread(true);

        // Initiates ZipParameters
        ZipParameters params = new ZipParameters();

        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

        // The compression level comes straight from preferences.
        params.setCompressionLevel(prefs.getCompressionLevel());

        String zipPassword = prefs.getZipPassword();
        // A null or empty password leaves the archive unencrypted.
        if (!TextUtils.isEmpty(zipPassword)) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            params.setPassword(zipPassword);
        }

        boolean splitZip = prefs.isSplitZip();

        // The monitor is kept before the archive is created, so stopOperation can cancel it
        // mid-way.
        progressMonitor = zip.getProgressMonitor();
        // split parts of 100 MB
        zip.createZipFileFromFolder(sourceFolder, params, splitZip, 104857600L);

        // stopSelf() follows monitoring, so the service stays up while the archive is being
        // written.
        new TaskProgressMonitor(progressMonitor, getApplicationContext()).monitorTask();

        stopSelf();
    }

    @Subscribe
    public void stopOperation(StopZipEvent event) {
        // progressMonitor stays null until zipFolder() reaches the monitor line; a stop before that does
        // nothing.
        if (progressMonitor != null)
            progressMonitor.cancelAllTasks();
    }

}
