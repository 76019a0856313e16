/*
 * Runs the incremental-backup garbage collector command as root, showing the running notification
 * before it and a finished or stopped notification after it. Exit codes are ignored, so a failing
 * command still ends with the finished notification unless the run was cancelled.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

import com.sytanex.twoborange3.Fragment.BackupManager.OnAndroidCommandBuilder;

import unnamed.ScriptErrorNotification;
import unnamed.ScriptFinishedNotification;

public class ToExecuteWrapperBackupCleaner extends ToExecuteWrapperVisible {
    @Override
    public void runBefore(Context context) {
        super.runBefore(context);
        // Shown after the base setup in super.runBefore.
        getNotif(context).show();
    }

    @Override
    public boolean asRoot() {
        return true;
    }

    @Override
    public void runAfter(Context context) {
        // Cancellation is the only failure reported, since setExitCode records nothing.
        if (hasBeenCanceled()) {
            new ScriptErrorNotification(context, "Execution stopped by the user").show();
        } else {
            new ScriptFinishedNotification(context).show();
        }
    }

    @Override
    public String getDialogTitle() {
        return "Cleaning...";
    }

    @Override
    public String getDialogPresentation() {
        return "\nClean your incremental backups?\n";
    }

    @Override
    public String getBeforeMessage() {
        return "Cleaning Incremental backups...\n";
    }

    @Override
    public String getAfterMessage() {
        return "";
    }

    @Override
    public String[] getCommands(Context context) {
        // Exactly one command: the collector line from the command builder.
        return new String[]{OnAndroidCommandBuilder.getGarbageCollector()};
    }

    @Override
    public void setExitCode(String result, int exitCode) {
        // Do nothing
    }
}
