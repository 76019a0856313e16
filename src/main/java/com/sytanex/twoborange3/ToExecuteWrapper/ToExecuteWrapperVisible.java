package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

import unnamed.BackupHelper;
import unnamed.RootTools;
import unnamed.RootCommand;

/**
 * Visible commands
 * We care about stopping / killing them
 */
public abstract class ToExecuteWrapperVisible extends ToExecuteWrapperBase {

    /**
     * Just to keep track if user press the canceling button
     */
    private boolean mExecutionCancelled = false;
    /**
     * -1 means no process id yet; stopExecution does nothing until setKillPID supplies a
     * non-negative one.
     */
    private int mPID = -1;

    @Override
    public void runBefore(final Context context) {
        //If there is an old log, we delete it
        BackupHelper.getLogFile(context).delete();
    }

    @Override
    public void publishProgress(final Context context, final String result) {
        //We extract the last line of the output result that we then paste on the notification
        final int from = result.lastIndexOf("\n", result.length() - 2);
        if (from != -1) {
            final String substring = result.substring(from);
            if (getNotif(context) != null) {
                getNotif(context).setText(substring).update();
            }
        }
    }

    @Override
    public void logCommand(final Context context, final String s) {
        BackupHelper.appendLog(context, s);
    }

    @Override
    public void stopExecution(final String msg) {
        if (mPID >= 0) {
            mExecutionCancelled = true;
            final String command = "kill " + mPID;
            try {
                // The kill goes through a root shell. Failures are swallowed, but the run is
                // already marked cancelled.
                RootTools.getShell(true).add(new RootCommand(0, command)).waitForFinish();
            } catch (Exception ex) {
            }
        }
    }

    protected boolean hasBeenCanceled() {
        return mExecutionCancelled;
    }

    /**
     * Marks the run cancelled without killing any process.
     */
    protected void cancel() {
        mExecutionCancelled = true;

    }

    @Override
    public void setKillPID(final int pid) {
        mPID = pid;
    }
}
