/*
 * Builds the uploader for the backup destination saved in BackupPreferences, checking Dropbox,
 * then Google Drive, then FTP, and taking the first one that is set. Built from an Activity, it
 * checks Google Play Services before making a Drive uploader and shows a dialog instead when they
 * are unusable. Built from a Context with a file size, it skips that check and passes the size on
 * for progress. A null result means no destination matched or the check failed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class CloudUploaderFactory {
    private Activity activity;
    private Context context;
    private long fileSize;

    public CloudUploaderFactory(final Context context, final long fileSize) {
        this.context = context.getApplicationContext();
        this.fileSize = fileSize;
    }

    public CloudUploaderFactory(final Activity activity) {
        // Chains with a size of 0, so uploaders built from an Activity get no file size; the
        // Activity is kept for the Play Services check, its dialogs and the Drive uploader.
        this(activity, 0L);
        this.activity = activity;
    }

    public CloudUploader createUploader() {
        CloudUploader uploader = null;
        final BackupPreferences backupPreferences = new BackupPreferences(this.context);
        if (backupPreferences.isDropboxCloud()) {
            uploader = new DropboxUploader(this.context, this.fileSize);
        }
        else if (backupPreferences.isGoogleCloud()) {
            if (this.activity != null) {
                final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.activity);
                // Status 0 is the only case that builds an uploader; every other status shows a
                // dialog and leaves the result null.
                switch (status) {
                    case 1: {
                        AlertDialogHelper.create(this.activity, "Google Play Services (not Play Store) is not installed.\nGoogle Drive can't work.", AlertStyles.DEFAULT).show();
                        break;
                    }
                    case 3: {
                        AlertDialogHelper.create(this.activity, "Google Play Services (not Play Store) is disabled.\nGoogle Drive can't work.", AlertStyles.DEFAULT).show();
                        break;
                    }
                    case 2: {
                        AlertDialogHelper.create(this.activity, "Google Play Services (not Play Store) should be updated first.\nGoogle Drive can't work.", AlertStyles.DEFAULT).show();
                        break;
                    }
                    case 9: {
                        AlertDialogHelper.create(this.activity, "Google Play Services installed on this device is not authentic.\nGoogle Drive can't work.", AlertStyles.DEFAULT).show();
                        break;
                    }
                    case 0: {
                        uploader = new GoogleDriveUploader(this.activity);
                        break;
                    }
                    default: {
                        AlertDialogHelper.create(this.activity, "Unknown error relative to Google Play Service (code" + status + ").\nGoogle Drive can't work.\nYou can report the bug in Contact screen.", AlertStyles.DEFAULT).show();
                        break;
                    }
                }
            }
            else {
                // Without an Activity the availability check and dialogs are skipped, and the
                // Drive uploader gets the file size for progress.
                uploader = new GoogleDriveUploader(this.context, this.fileSize);
            }
        }
        else if (backupPreferences.isFtpCloud()) {
            uploader = new FtpUploader(this.context, this.fileSize);
        }
        return uploader;
    }
}
