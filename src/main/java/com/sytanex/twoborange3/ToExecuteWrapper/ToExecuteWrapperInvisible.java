/*
 * Wraps one shell command string so it runs without root and with no visible feedback. getCommands
 * hands back just that command and getBeforeMessage echoes it. The progress, logging, kill, stop
 * and exit-code hooks do nothing, and the after message and dialog strings are empty.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

/**
 * Commands run without root and without any progress, log or dialog handling.
 */
public abstract class ToExecuteWrapperInvisible extends ToExecuteWrapperBase {

    private final String command;

    /**
     * The context is neither stored nor used.
     */
    public ToExecuteWrapperInvisible(final Context context, final String command) {
        this.command = command;
    }

    @Override
    public String getBeforeMessage() {
        // Prefixes the command and ends it with a newline, so "uname -a" gives ">_: uname -a\n".
        return ">_: " + command + "\n";
    }

    @Override
    public void runBefore(final Context context) {
    }

    @Override
    public String getAfterMessage() {
        return "";
    }

    @Override
    public void runAfter(final Context context) {
    }

    @Override
    public String[] getCommands(final Context context) {
        return new String[]{command};
    }

    @Override
    public void logCommand(final Context context, final String message) {
    }

    @Override
    public void setKillPID(final int pid) {
    }

    @Override
    public boolean asRoot() {
        return false;
    }

    @Override
    public String getDialogTitle() {
        return "";
    }

    @Override
    public String getDialogPresentation() {
        return "";
    }

    @Override
    public void stopExecution(final String message) {
    }

    @Override
    public void publishProgress(final Context context, final String message) {
    }

    @Override
    public void setExitCode(String result, int exitCode) {
    }
}
