/*
 * Builds a patch from the source and target paths into the patch path, run as root with visible
 * progress. runBefore first does the shared directory, log and notification setup. It then checks
 * that the delta tool component is installed. If the tool is missing, it posts a
 * missing-components event, flags the run as canceled and schedules a restart task on the UI
 * thread. Otherwise it turns a "delta" argument list into commands through XDeltaHelper. runAfter
 * posts the finished or stopped notification, then stores a target-to-patch size ratio that
 * getAfterMessage reports.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.Fragment.ODelta.XDeltaHelper;

import java.io.File;

import unnamed.ComponentsMissingEvent;
import unnamed.DeltaExe1Tool;
import unnamed.BusHolder;
import org.apache.commons.io.FileUtils;
import unnamed.InstallableComponent;
import unnamed.LogBuffer;
import unnamed.PartitionMounter;
import unnamed.RestartLoaderTask;

public class ToExecuteWrapperODeltaDelta extends ToExecuteWrapperODeltaIncremental {

    /**
     * Compression percentage
     */
    private int percentage;

    public ToExecuteWrapperODeltaDelta(final Context context, final String source, final String target, final String patch) {
        super(context, source, target, patch);
    }

    @Override
    public void runBefore(final Context context) {
        // The parent creates the patch and rebuilt directories, deletes the old log and refreshes
        // the notification, so these happen even when the tool check below cancels the run.
        super.runBefore(context);

        final LogBuffer logger = LogBuffer.getInstance(context);
        final InstallableComponent[] components = {
                new DeltaExe1Tool(context, logger),
        };

        final PartitionMounter partitionMounter = new PartitionMounter(components, logger);

        // On this branch no command is set, so getCommands keeps whatever mCommand held before.
        // cancel only sets the flag that runAfter later turns into the "Execution stopped by the
        // user" notification.
        if (!partitionMounter.allInstalled()) {
            BusHolder.getBus().post(new ComponentsMissingEvent());
            cancel();
            Singleton.getActivity().runOnUiThread(new RestartLoaderTask(this));
        } else {
            // The first element picks the helper's mode; here it is "delta" followed by source,
            // target and patch in that order, while the patcher sends "patch" with a different
            // order.
            final String[] commandLine = new String[]{"delta", getSource(), getTarget(), getPatch()};

            try {
                setCommand((new XDeltaHelper(commandLine)).getCommands());
            } catch (Exception ex) {
                // Any exception from building the commands becomes the two-entry command "Error"
                // plus the exception message, which setCommand posts to the bus like a normal
                // command.
                setCommand(new String[]{"Error", ex.getLocalizedMessage()});
            }
        }
    }

    @Override
    public String getDialogPresentation() {
        return "\nCreate ODelta?\n";
    }

    @Override
    public String getBeforeMessage() {
        return "Creating Incremental backups...\nIt may takes few minutes...\n\n\n";
    }

    @Override
    public String getAfterMessage() {
        return "compression percentage = " + percentage;
    }

    @Override
    public void runAfter(final Context context) {
        super.runAfter(context);
        // FileUtils.sizeOf sums a directory's contents recursively, so target and patch may each
        // be a single file or a folder.
        final long targetSize = FileUtils.sizeOf(new File(getTarget()));
        final long patchSize = FileUtils.sizeOf(new File(getPatch()));
        // Guards against dividing by zero when the patch is empty (sizeOf throws for a missing
        // path); percentage then keeps its earlier value, 0 at first. Example: a 30,000-byte
        // target and a 120,000-byte patch give 3,000,000 / 120,000 = 25.
        if (patchSize > 0) {
            percentage = (int) ((targetSize * 100L) / patchSize);
        }
    }

    @Override
    public String getDialogTitle() {
        return "ODelta Generator";
    }
}
