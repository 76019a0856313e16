/*
 * Builds the backup screen's dialogs and decides what a backup request starts. The two dialogs
 * share the custom title view, the DialogAnimation window style and a do-nothing cancel button,
 * and pass the real work to click listeners for upload, script install and script removal.
 * startBackupOrCloud checks the first-run and version-update preferences before it runs the backup
 * script, so one call starts at most one of cloud setup, the changelog or the backup.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.sytanex.twoborange3.Activities.Other.Preference.CloudSelection;
import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBackup;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBackupCleaner;

public class BackupDialogs {

    public static void showUploadDialog(Activity activity) {
        DialogTitleView titleView = new DialogTitleView(activity.getLayoutInflater(), "Upload last backup", R.drawable.icon_cloud);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(titleView.getView())
                .setMessage("Do you want to upload the last backup to the cloud?")
                .setCancelable(true)
                .setPositiveButton("UPLOAD", new UploadClickListener(activity))
                .setNegativeButton("Cancel", new CancelListener())
                .create();
        // The animation style is written into the window attributes after create(), when
        // getWindow() returns the dialog's window, and before show().
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    public static void showManageDialog(Activity activity) {
        DialogTitleView titleView = new DialogTitleView(activity.getLayoutInflater(), "Manage OnAndroid", R.drawable.sidebar_config);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(titleView.getView())
                .setMessage("What do you want to do with OnAndroid script?")
                .setCancelable(true)
                .setNeutralButton("REMOVE", new RemoveClickListener(activity))
                .setPositiveButton("INSTALL", new OnAndroidInstallClickListener(activity))
                .setNegativeButton("Cancel", new CancelListener())
                .create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    public static void runBackupCleaner(Activity activity) {
        ScriptExecutionDialog.show(activity, new ToExecuteWrapperBackupCleaner());
    }

    /**
     * @param forceBackup if true, start the backup even when the script service check fails
     * @return true if the cloud selection screen was opened.
     */
    public static boolean startBackupOrCloud(Activity activity, boolean forceBackup) {
        boolean refreshPending = false;

        // Order matters here: on a first backup the cloud selection screen opens instead of a
        // backup, and only later calls can reach the changelog or the script.
        if (new FirstRunPreferences(activity).isFirstBackup()) {
            // The result of this call is ignored on this path.
            new FirstRunPreferences(activity).isUpdatedToCurrentVersion();

            Intent intent = new Intent();
            intent.setClass(activity, CloudSelection.class);
            activity.startActivity(intent);
            // BackupFragment keeps this flag and posts a ReloadEvent on its next resume.
            refreshPending = true;
        } else if (new FirstRunPreferences(activity).isUpdatedToCurrentVersion()) {
            new ChangeLogDialog(activity).show();
        } else if (forceBackup || ServiceStatus.isScriptServiceRunning(activity)) {
            ScriptExecutionDialog.show(activity, new ToExecuteWrapperBackup());
        }

        // True only when the cloud-selection branch ran.
        return refreshPending;
    }
}
