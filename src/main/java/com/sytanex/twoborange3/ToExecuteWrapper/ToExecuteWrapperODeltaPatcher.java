/*
 * Rebuilds a target from a patch and a source. Before the shared directory and log setup, it
 * deletes the patch path if that path is a directory. It then builds a "patch" command list
 * through XDeltaHelper, and falls back to an "Error" and message pair if that throws. The messages
 * and dialog text describe a rebuild.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

import com.sytanex.twoborange3.Fragment.ODelta.XDeltaHelper;

import java.io.File;

public class ToExecuteWrapperODeltaPatcher extends ToExecuteWrapperODeltaIncremental {

    public ToExecuteWrapperODeltaPatcher(final Context context, final String source, final String target, final String patch) {
        super(context, source, target, patch);
    }

    @Override
    public String getBeforeMessage() {
        return "Rebuilding backup...\nIt may takes few minutes...\n\n";
    }

    @Override
    public void runBefore(final Context context) {
        final File backupDir = new File(getPatch());
        if (backupDir.isDirectory()) {
            backupDir.delete();
        }

        super.runBefore(context);

        // The argument order differs from the delta builder: patch first, then source, then
        // target.
        final String[] commandLine = new String[]{"patch", getPatch(), getSource(), getTarget()};

        try {
            setCommand((new XDeltaHelper(commandLine)).getCommands());
        } catch (Exception ex) {
            setCommand(new String[]{"Error", ex.getLocalizedMessage()});
        }
    }

    @Override
    public String getDialogPresentation() {
        return "\nRebuild folder from patch?\n";
    }

    @Override
    public String getDialogTitle() {
        return "ODelta Patcher";
    }
}
