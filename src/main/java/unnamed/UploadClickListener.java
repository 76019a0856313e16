/*
 * Handles the upload button. It first checks the backup preferences and, when uploading is not
 * allowed, shows an error naming the first failing condition. Otherwise, with zipping on, it
 * uploads a waiting zip folder or zips the newest backup; with zipping off it uploads the newest
 * backup folder directly. The other outcomes are reported in info dialogs.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.sytanex.twoborange3.Services.Upload.CloudService;
import com.sytanex.twoborange3.Services.Zip.ZipperService;

import org.apache.commons.io.FileUtils;

import java.io.File;

class UploadClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    UploadClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        BackupPreferences bprefs = new BackupPreferences(activity);
        // The checks below run in order, so only the first failing reason is reported, and a
        // generic message covers a failure that none of them explains.
        if (!bprefs.canBackup(false)) {
            String text;
            if (!bprefs.hasRequiredNetwork()) {
                text = "Configured as \"upload on Wifi only\" but Wifi is not activated.";
            } else if (!bprefs.isPowerOk()) {
                text = "Configured as \"upload only when device is charging\" but your device is not charging.";
            } else if (!bprefs.isBackupToCloud()) {
                text = "Automatic upload is not checked.";
            } else if (!bprefs.isCloudConfigured()) {
                text = "No account configured.";
            } else {
                text = "Cloud account not correctly configured.";
            }
            AlertDialogHelper.create(activity, text, AlertStyles.ERROR).show();
            // Returning here keeps any upload or zip from starting after the error.
            return;
        }

        CompressionPreferences zipPrefs = new CompressionPreferences(activity);
        String text;
        if (zipPrefs.isZipEnabled()) {
            File dir = new File(BackupPaths.getZippedBackupPath(activity));
            //check if there is already a zip file waiting to be uploaded
            if (dir.exists() && FileUtils.sizeOfDirectory(dir) > 0L) {
                CloudService.startUpload(activity, dir);
            } else {
                dir = new File(BackupPaths.getBackupPath(activity));
                File last = BackupPaths.getLatestBackup(dir);
                if (last != null) {
                    text = "Zipping last backup and upload.";
                    // Path and name are joined with no separator added; backup "b1" becomes the
                    // zipped path followed by "b1.zip".
                    File zipped = new File(BackupPaths.getZippedBackupPath(activity) + last.getName() + ".zip");
                    // This branch only starts zipping; CloudService is not called here.
                    ZipperService.startZip(activity, last, zipped);
                } else {
                    text = "No backup to upload.";
                }
                AlertDialogHelper.create(activity, text, AlertStyles.INFO).show();
            }
        } else {
            File dir = new File(BackupPaths.getBackupPath(activity));
            File last = BackupPaths.getLatestBackup(dir);
            if (last != null) {
                text = "Start to upload...";
                CloudService.startUpload(activity, last);
            } else {
                text = "No backup to upload.";
            }
            AlertDialogHelper.create(activity, text, AlertStyles.INFO).show();
        }
    }
}
