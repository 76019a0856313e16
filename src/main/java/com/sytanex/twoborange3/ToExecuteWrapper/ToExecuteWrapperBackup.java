/*
 * Drives a root backup run. Before the script, runBefore checks that the four helper tools are
 * installed, records the backup tool's version, shows progress and may prune old backups.
 * getCommands takes the backup name and path from the command builder, and setExitCode and
 * publishProgress read the script's output. Afterwards runAfter reports the result and hands a
 * good backup to the zip or cloud upload service. Two exit codes are kept, the shell's and one the
 * script prints, and both must be zero for success. Pruning runs either before or after the
 * backup, depending on a retention setting.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;
import android.text.TextUtils;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.Fragment.BackupManager.OnAndroidCommandBuilder;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.Services.Upload.CloudService;
import com.sytanex.twoborange3.Services.Zip.ZipperService;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.exceptions.RootToolsException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import unnamed.BackupDeletedEvent;
import unnamed.BackupHelper;
import unnamed.InstallOnAndroidToolsTask;
import unnamed.BackupOptions;
import unnamed.BackupPaths;
import unnamed.BackupPreferences;
import unnamed.BackupRetentionPreferences;
import unnamed.BusHolder;
import unnamed.CommandCapture;
import unnamed.CompressionPreferences;
import unnamed.DedupeComponent;
import unnamed.InstallableComponent;
import unnamed.LogBuffer;
import unnamed.Mkyaffs2Tool;
import unnamed.OnAndroidTool;
import unnamed.PartLayoutTool;
import unnamed.PartitionMounter;
import unnamed.RootTools;
import unnamed.ScriptErrorNotification;
import unnamed.ScriptFinishedNotification;
import unnamed.ToolsNotInstalledEvent;
import unnamed.WakeLockManager;
import unnamed.ZipFailedNotification;

public class ToExecuteWrapperBackup extends ToExecuteWrapperVisible {
    /**
     * Marker the script prints before its own exit code, as in "exit code [86]"; setExitCode reads
     * the number between this and the closing bracket.
     */
    public static final String PATTERN_EXIT_BEGIN = "exit code [";
    public static final String PATTERN_EXIT_END = "]";
    /**
     * Set by getCommands; runAfter and stopExecution delete this folder when a run is cancelled.
     */
    private String mBackupPath;
    /**
     * Shell exit code. It starts at -1, so a run that never reports one does not count as a
     * success in runAfter.
     */
    private int mExitCodeBackup = -1;
    /**
     * Exit code parsed from the script's printed text; it stays 0 when the output has no marker.
     */
    private int mInsertedExitCodeBackup = 0;
    /**
     * Backup name from the command builder, used as the zip file's base name.
     */
    private String mName;
    /**
     * Folder that receives zipped backups; cleanOldBackups empties it on every call.
     */
    private File zippedVersionBackupFolder;
    private BackupRetentionPreferences keepBackupPref;
    /**
     * Built in runAfter as the zipped folder plus the backup name and ".zip".
     */
    private File zipFilePath;

    @Override
    public void runBefore(Context context) {
        super.runBefore(context);

        zippedVersionBackupFolder = new File(BackupPaths.getZippedBackupPath(context));
        keepBackupPref = new BackupRetentionPreferences(context);

        BackupOptions backupOptions = new BackupOptions(context);
        LogBuffer log = LogBuffer.getInstance(context);
        // Each tool the backup script needs; the mounter reports whether all of them are
        // installed.
        InstallableComponent[] components = {
                new OnAndroidTool(context, log),
                new DedupeComponent(context, log),
                new PartLayoutTool(context, log),
                new Mkyaffs2Tool(context, log)
        };
        PartitionMounter partitionMounter = new PartitionMounter(components, log);

        // If any required tool is missing, the run is cancelled and the OnAndroid tools package is
        // fetched for install on the UI thread when an activity exists.
        if (!partitionMounter.allInstalled()) {
            BusHolder.getBus().post(new ToolsNotInstalledEvent());
            this.cancel();
            if (Singleton.getActivity() != null) {
                Singleton.getActivity().runOnUiThread(
                        new InstallOnAndroidToolsTask(this));
            }
        } else {
            // onandroid Version
            CommandCapture command = new CommandCapture(0, "onandroid --version");
            // Any shell failure is only printed; the backup still goes on, and the version option
            // is left unset.
            try {
                RootTools.getShell(true).add(command).waitForFinish();
                // Newlines are removed, so multi-line version output is stored as one string.
                String onandroidVersion = command.toString().trim().replace("\n", "");
                backupOptions.setOnandroidVersion(TextUtils.isEmpty(onandroidVersion) ?
                        ""
                        : onandroidVersion);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (RootDeniedException e) {
                e.printStackTrace();
            }

            getNotif(context).show();
            // With clean-after on, pruning waits for runAfter. Otherwise it runs here with
            // isBefore true, which keeps one fewer backup so that the new one brings the total to
            // the kept count.
            if (!keepBackupPref.isDeleteOldBeforeAfter()) {
                cleanOldBackups(context, keepBackupPref,
                        zippedVersionBackupFolder, new File(BackupPaths.getBackupPath(context)), true);
            }
        }
    }

    @Override
    public boolean asRoot() {
        return true;
    }

    @Override
    public void runAfter(Context context) {
        // Posted on every outcome, before the result is checked.
        BusHolder.getBus().post(new BackupDeletedEvent());
        zipFilePath = new File(zippedVersionBackupFolder, mName + ".zip");

        // On cancel, the partial backup folder is removed with root, and the cancel message is
        // shown only when a path was set.
        if (hasBeenCanceled()) {
            if (mBackupPath != null && !mBackupPath.equals("")) {
                BackupHelper.deleteWithRoot(context, mBackupPath);
                new ScriptErrorNotification(context, "Canceled by user.").show();
            }
        } else if (mExitCodeBackup == 0 && mInsertedExitCodeBackup == 0) {
            // keep the X last backups
            if (keepBackupPref.isDeleteOldBeforeAfter()) {
                cleanOldBackups(context, keepBackupPref,
                        zippedVersionBackupFolder, new File(BackupPaths.getBackupPath(context)), false);
            }

            new ScriptFinishedNotification(context).show();

            // mBackupPath must already be set by getCommands here, since new File(null) throws
            // NullPointerException.
            File folderToZip = new File(mBackupPath);
            if (folderToZip.exists()) {
                // if backups to cloud is enable, launch the task
                if (new BackupPreferences(context).canBackup(true)) {
                    if (new CompressionPreferences(context).isZipEnabled())
                        ZipperService.startZip(context, folderToZip, zipFilePath);
                    else
                        CloudService.startUpload(context, folderToZip);
                }
            } else {
                // A successful exit with no backup folder on disk ends the run with this message,
                // and nothing is zipped or uploaded.
                new ZipFailedNotification(context).setText("Not found: " + folderToZip.getAbsolutePath()).show();
            }
        } else {
            // Reports the larger of the two codes. For example, shell code 1 and printed code 86
            // give 86, shown as "Not enough disk space".
            int exitCode = 0;
            if (mExitCodeBackup > mInsertedExitCodeBackup) {
                exitCode = mExitCodeBackup;
            } else {
                exitCode = mInsertedExitCodeBackup;
            }
            new ScriptErrorNotification(context, exitCodeMessage(exitCode)).show();
        }
    }

    /**
     * Manage backup quantity before running a new backup
     *
     * @param context
     * @param keepBackupPref
     * @param zippedVersionBackupFolder
     * @param backupFolder
     * @param isBefore                  Clean is done before or after backup?
     */
    private static void cleanOldBackups(Context context, BackupRetentionPreferences keepBackupPref,
                                        File zippedVersionBackupFolder, File backupFolder, boolean isBefore) {
        // The zipped folder is always emptied, or created if it is absent; cleaning errors are
        // ignored.
        if (zippedVersionBackupFolder.isDirectory()) {
            try {
                FileUtils.cleanDirectory(zippedVersionBackupFolder);
            } catch (IOException e) {/* ignored */}
        } else {
            zippedVersionBackupFolder.mkdirs();
        }

        // Entries are deleted from index 0 upward, so which backups go depends on the order this
        // helper returns.
        File[] subDirectories = BackupHelper.listSubdirectories(backupFolder);

        if (subDirectories.length > 0 && keepBackupPref.hasKeepQuantity()) {
            int keepQty = keepBackupPref.getKeepQuantity();
            // For example, with 5 folders and keep 3: before a backup, 5 - (3 - 1) = 3 are
            // deleted, leaving 2 plus the new one; after a backup, 5 - 3 = 2 are deleted, leaving
            // 3. A result of zero or less deletes nothing.
            int quantity = subDirectories.length - (keepQty - (isBefore ? 1 : 0));

            for (int i = 0; i < quantity; i++) {
                BackupHelper.deleteRecursively(new File(subDirectories[i].getAbsolutePath()));
            }
        }
    }

    @Override
    public String getDialogTitle() {
        return "Backup";
    }

    @Override
    public String getDialogPresentation() {
        return "\nLaunch backup?\n\n";
    }

    @Override
    public String getBeforeMessage() {
        return "";
    }

    @Override
    public String getAfterMessage() {
        return "\nZipping backup files...\n";
    }

    @Override
    public String[] getCommands(Context context) {
        // Name and path are fixed here; runAfter, stopExecution and the zip file name all rely on
        // them being set before the script runs.
        OnAndroidCommandBuilder cmdBuilder = new OnAndroidCommandBuilder(context);
        mName = cmdBuilder.getName();
        mBackupPath = cmdBuilder.getBackupPath();
        return cmdBuilder.getCommandToExecute();
    }

    @Override
    public void setExitCode(String result, int exitCode) {
        // The shell code is stored even when the output has no marker; mInsertedExitCodeBackup
        // then keeps its earlier value.
        this.mExitCodeBackup = exitCode;
        // Takes the last "exit code [" and the last "]". For example, "...exit code [86]" gives
        // 86. Text that is not a number makes Integer.parseInt throw NumberFormatException.
        if (result.contains(PATTERN_EXIT_BEGIN)) {
            int indexOfBeginExitcode = result.lastIndexOf(PATTERN_EXIT_BEGIN);
            String printedExitCode = result.substring(indexOfBeginExitcode + PATTERN_EXIT_BEGIN.length(), result.lastIndexOf(PATTERN_EXIT_END)).trim();
            mInsertedExitCodeBackup = Integer.parseInt(printedExitCode);
        }
    }

    /**
     * Maps the backup script's codes to text. Any other value, including -1, gives "Unknown error
     * - code" followed by the number.
     */
    private String exitCodeMessage(int exitCode) {

        String msg;

        switch (exitCode) {
            case 80:
                msg = "Could not change to backup path";
                break;
            case 81:
                msg = "Cannot create backup directory";
                break;
            case 82:
                msg = "Cannot delete backup directory";
                break;
            case 83:
                msg = "Backup name already exists";
                break;
            case 84:
                msg = "Cannot write to backup directory";
                break;
            case 85:
                msg = "Cannot write to blobs directory";
                break;
            case 86:
                msg = "Not enough disk space";
                break;
            case 87:
                msg = "Could not change to backup directory";
                break;
            case 65:
                msg = "Could not acquire root permissions";
                break;
            case 67:
                msg = "Error: BusyBox version less than 1.20 found";
                break;
            case 69:
                msg = "Killed by exit/kill signal";
                break;
            case 66:
                msg = "Sufficient battery not available";
                break;
            case 68:
                msg = "SD card not found";
                break;
            case 72:
                msg = "md5sum not found in path";
                break;
            case 71:
                msg = "dedupe not found in path";
                break;
            case 70:
                msg = "mkyaffs2image not found in path";
                break;
            case 74:
                msg = "dd not found in path";
                break;
            case 73:
                msg = "tar not found in path";
                break;
            case 0:
                msg = "Backup successfully finished!";
                break;
            default:
                msg = "Unknown error - code " + exitCode;
                break;
        }
        return msg;
    }

    /**
     * Update the notification and the local UI.
     */
    @Override
    public void publishProgress(Context context, String message) {

        // Update Notification
        int pos = message.lastIndexOf("\n", message.length() - 2);

        // The search starts at length - 2, so a trailing newline is skipped and pos marks the
        // start of the last full line. For example, "a\nb 40%\n" gives pos 1 and lastLine "b 40%".
        // Output with no earlier newline changes nothing.
        if (pos != -1) {
            String lastLine = message.substring(pos).trim();

            // Back-up Nandroid_v2 have a timer at the message received. Must be cleaned in order to make sure it can find the % of progression.
            Pattern timerInString = Pattern.compile("^([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9].*");
            // A leading HH:MM:SS stamp is 8 characters plus a separator, so 9 are dropped;
            // "12:03:45 system 40%" becomes "system 40%".
            if (timerInString.matcher(lastLine).matches()) {
                lastLine = lastLine.substring(9);
            }

            int progress = -1;
            // The line must end in digits and "%" after at least one non-digit. For example,
            // "system 40%" gives progress 40 and the text "system  (40%)", with the old trailing
            // space kept.
            Pattern pattern = Pattern.compile("[^0-9]+([0-9]+)%$");
            Matcher m = pattern.matcher(lastLine);
            if (m.matches()) {
                String progressString = m.group(1);
                int progressStart = m.start(1);
                progress = Integer.parseInt(progressString);
                lastLine = lastLine.substring(0, progressStart);
                lastLine = lastLine + " (" + progress + "%)";
            }

            // A value of -1 means no percentage was found, so only the text is set.
            if (progress != -1) {
                getNotif(context).setProgress(progress, lastLine);
            } else {
                getNotif(context).setText(lastLine);
            }

            getNotif(context).show();
        }
    }

    @Override
    public void stopExecution(String message) {
        try {
            // Kills the process whose id the backup script stored in this file, with a 5000 ms
            // timeout. Failures are only printed, and the rest of the stop still runs.
            RootTools.sendShell("kill `cat /data/local/tmp/onandroid.pid`", 5000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        super.stopExecution(message);

        // Removes the partial backup; an empty or null path skips the delete.
        if (!TextUtils.isEmpty(mBackupPath)) {
            BackupHelper.deleteWithRoot(Singleton.getAppContext(), mBackupPath);
        }
    }

    /**
     * Wake locks are taken before the shell service is started with a fresh backup wrapper.
     */
    public static void startBackup(Context context) {
        WakeLockManager.acquireLocks(context);

        context.startService(ScriptShellService.createIntent(context, new ToExecuteWrapperBackup()));
    }
}
