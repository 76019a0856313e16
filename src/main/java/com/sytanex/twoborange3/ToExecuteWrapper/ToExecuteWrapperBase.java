/*
 * Abstract contract for a shell script run. Each subclass supplies the commands, whether they need
 * root, dialog and message texts, hooks that run before and after, exit-code handling, progress
 * handling and stop handling.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

import java.io.Serializable;

import unnamed.ScriptRunningNotification;

public abstract class ToExecuteWrapperBase implements Serializable {
    private ScriptRunningNotification mNotif;

    public abstract boolean asRoot();

    public abstract void runBefore(Context context);

    public abstract void runAfter(Context context);

    public abstract String getBeforeMessage();

    public abstract String getAfterMessage();

    public abstract String getDialogPresentation();

    public abstract String getDialogTitle();

    public abstract String[] getCommands(Context context);

    public abstract void setExitCode(String result, int exitCode);

    /**
     * Creates the running notification on the first call and returns that same instance
     * afterwards, so every caller updates one notification.
     */
    public ScriptRunningNotification getNotif(Context context) {
        if (mNotif == null) {
            mNotif = new ScriptRunningNotification(context);
        }
        return mNotif;
    }

    public abstract void publishProgress(Context context, String message);

    public abstract void stopExecution(String message);

    // Add the message in LogCat
    public abstract void logCommand(Context context, String message);

    public abstract void setKillPID(int pid);
}
