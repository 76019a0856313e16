/*
 * Reads the package's download records and handles each one in turn: first a patch, then an unzip,
 * all inside the package's backup directory. Every record path must resolve under that directory
 * before it is used. mError and the cancel flag set in runBefore carry over to getCommands, which
 * then returns only "exit", and to runAfter, which shows mError. Otherwise getCommands reads the
 * package script and puts a cd line and variable lines before it.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import net.dongliu.vcdiff.exception.VcdiffDecodeException;
import net.dongliu.vcdiff.VcdiffDecoder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import unnamed.BackupHelper;
import unnamed.BackupPaths;
import unnamed.DevicePreferences;
import unnamed.DownloadRecord;
import unnamed.LogBuffer;
import unnamed.ScriptErrorNotification;
import unnamed.ScriptFinishedNotification;
import net.lingala.zip4j.core.ZipFile;

/**
 * Prepares a package's files (patch, then unzip) in its backup dir, then runs its script with
 * device variables prepended. A patch or unzip that fails cancels the run before the script.
 */
public class ToExecuteWrapperForPackages extends ToExecuteWrapperVisible {

    /**
     * Supplies the id used for paths, the name and version shown in messages, and whether the run
     * uses root.
     */
    private PackageObject mPackage;
    // Set when a file could not be prepared; the run is then cancelled and the script not run.
    private String mError;

    public ToExecuteWrapperForPackages(PackageObject packageObject) {
        this.mPackage = packageObject;
    }

    @Override
    public void runBefore(Context context) {
        // With no context nothing can be prepared, so the run is cancelled before the base setup.
        if (context == null) {
            cancel();
        } else {
            final LogBuffer log = LogBuffer.getInstance(context);

            super.runBefore(context);
            getNotif(context).update();

            // appDir is joined to record names by plain concatenation, so without a trailing
            // separator the paths land beside the folder and isInsideDir rejects them.
            BackupHelper helper = new BackupHelper(context, mPackage.getID());
            String appDir = helper.getBackupDir();

            List<DownloadRecord> records = DownloadRecord
                    .load(helper.getFileListPath());

            // Records are handled in list order. A patch and an unzip in the same record chain
            // together, since the unzip opens getFileName, which is the patch target.
            for (DownloadRecord record : records) {

                // Patching
                if (record.hasPatch()) {
                    log.log("Patching " + record.getSourceName() + " included in " + mPackage.getName() + "...\n");
                    File sourceFile = new File(appDir + record.getSourceName());
                    File diffFile = new File(appDir + record.getPatchName());
                    File targetFile = new File(appDir + record.getFileName());
                    try {
                        // A name such as "../x" that resolves outside appDir becomes an
                        // IOException and is handled like a failed decode, cancelling the run.
                        if (!isInsideDir(appDir, sourceFile) || !isInsideDir(appDir, diffFile)
                                || !isInsideDir(appDir, targetFile)) {
                            throw new IOException("Invalid file name in package record");
                        }
                        VcdiffDecoder.decode(sourceFile, diffFile, targetFile);
                        log.log("Patching is finished\n");
                    } catch (IOException | VcdiffDecodeException e) {
                        log.log("Error during the patch:  " + e.getLocalizedMessage() + "\n");
                        mError = "Error during the patch";
                        cancel();
                        return;
                    }
                }

                // Unzip
                if (record.isUnzip()) {
                    log.log("Unziping " + record.getFileName() + " included in " + mPackage.getName() + "...\n");

                    String zipPath = appDir + record.getFileName();
                    // Unlike a failed patch, a bad zip name is only logged and the record skipped;
                    // the run goes on.
                    if (!isInsideDir(appDir, new File(zipPath))) {
                        log.log("Error in unzipping the tool:\n"
                                + "Invalid file name in package record");
                        continue;
                    }
                    try {
                        ZipFile zipFile = new ZipFile(zipPath);
                        // Extracts into appDir itself, not into a subfolder.
                        zipFile.extractAll(appDir);
                        log.log("Unziping is finished\n");
                    } catch (ZipException e) {
                        log.log("Error in unzipping the tool:\n"
                                + e.getLocalizedMessage());
                        mError = "Error in unzipping the tool";
                        cancel();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops "/data/app2" from
     * matching the base "/data/app". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean asRoot() {
        // Root is used only when the package's execution flag is set.
        if (mPackage.getExecution()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void runAfter(Context context) {
        if (hasBeenCanceled()) {
            // mError names the step that failed; without it, the cancel is reported as a user
            // stop.
            new ScriptErrorNotification(context, mError != null ? mError : "Execution stopped by the user").update();
        } else {
            new ScriptFinishedNotification(context).update();
        }
    }

    @Override
    public String getDialogTitle() {
        return "Execution...";
    }

    @Override
    public String getDialogPresentation() {
        return "\nPlease, confirm the installation of \"" + mPackage.getName() + " (" + mPackage.getVersion()
                + ")\"?\n\n";
    }

    @Override
    public String getBeforeMessage() {
        return "\nProcessing the package before execution...\n\n";
    }

    @Override
    public String getAfterMessage() {
        return "";
    }

    @Override
    public String[] getCommands(Context context) {
        // A cancelled run (no context, or a file that could not be prepared) only exits the shell.
        if (hasBeenCanceled()) {
            return new String[]{"exit"};
        }
        DevicePreferences devicePref = new DevicePreferences(context);

        String deviceNandroid = devicePref.getNandroidName();
        String doPatch = (devicePref.needsPatch() ? "1" : "0");
        String deviceName = devicePref.getTechnicalName();

        BackupHelper helper = new BackupHelper(context, mPackage.getID());
        File script = new File(helper.getScriptPath());

        List<String> data = BackupHelper.readLines(script);

        // Variables are prepended so they are defined before the script runs
        data.add(0, "homeOrange=\"" + BackupHelper.getExternalFilesRoot(context) + "\"");
        data.add(0, "deviceNandroid=\"" + deviceNandroid + "\"");
        data.add(0, "deviceName=\"" + deviceName + "\"");
        data.add(0, "needPatch=\"" + doPatch + "\"");
        data.add(0, "busybox=\"" + BackupPaths.getBusyboxPath(context) + "\"");
        // Each line goes in at index 0, so the last one added comes first. The script starts with
        // cd into the backup dir, then busybox, needPatch, deviceName, deviceNandroid and
        // homeOrange, then the package's own lines.
        data.add(0, "cd \"" + helper.getBackupDir() + "\"");

        return data.toArray(new String[data.size()]);
    }

    /**
     * Exit codes are ignored, so runAfter reports success unless the run was cancelled.
     */
    @Override
    public void setExitCode(String result, int exitCode) {
        // Do nothing
    }
}
