/*
 * Base for root-run patch jobs that hold source, target and patch paths plus a command array that
 * subclasses fill in. runBefore makes sure the patch and rebuilt directories exist, then lets the
 * visible base delete the old log, and refreshes the notification. Subclasses then call
 * setCommand, which also announces the command on the event bus. runAfter shows an error
 * notification when the run was flagged as canceled, and a finished notification otherwise.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

import java.io.File;

import unnamed.BackupHelper;
import unnamed.BusHolder;
import unnamed.ExecutionEvent;
import unnamed.FormatUtils;
import unnamed.ScriptErrorNotification;
import unnamed.ScriptFinishedNotification;

public abstract class ToExecuteWrapperODeltaIncremental extends ToExecuteWrapperVisible {

    private String mSource;
    private String mTarget;
    private String mPatch;
    /**
     * Null until a subclass calls setCommand; getCommands returns it unchanged.
     */
    private String[] mCommand;

    public ToExecuteWrapperODeltaIncremental(final Context context, final String source, final String target, final String patch) {
        mSource = source;
        mTarget = target;
        mPatch = patch;
    }

    @Override
    public void runBefore(final Context context) {
        final File patchPath = new File(BackupHelper.getOdeltaPatchDir(context));
        if (!patchPath.isDirectory()) {
            patchPath.mkdirs();
        }

        final File backupPath = new File(BackupHelper.getOdeltaRebuiltDir(context));
        if (!backupPath.isDirectory()) {
            backupPath.mkdirs();
        }

        // Runs after the directories are created; the visible base then deletes the previous log
        // file.
        super.runBefore(context);
        getNotif(context).update();
    }

    @Override
    public String getAfterMessage() {
        return "Execution is finished!";
    }

    @Override
    public boolean asRoot() {
        return true;
    }

    @Override
    public void runAfter(final Context context) {
        if (hasBeenCanceled()) {
            new ScriptErrorNotification(context, "Execution stopped by the user").update();
        } else {
            new ScriptFinishedNotification(context).update();
        }
    }

    @Override
    public String[] getCommands(final Context context) {
        return mCommand;
    }

    @Override
    public void setExitCode(final String result, final int exitCode) {
    }

    protected void setCommand(final String[] command) {
        this.mCommand = command;
        // Each new command, including an "Error" pair from a failed build, is posted right away as
        // an ExecutionEvent carrying false and the lines joined by FormatUtils.
        BusHolder.getBus().post(new ExecutionEvent(false, FormatUtils.joinArrayWithNewlines(mCommand)));
    }

    protected String getTarget() {
        return mTarget;
    }

    protected String getSource() {
        return mSource;
    }

    protected String getPatch() {
        return mPatch;
    }
}
