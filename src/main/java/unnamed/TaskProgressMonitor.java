/*
 * Blocks the calling thread in a loop that does not sleep, spinning while the task is busy. A
 * notification is shown only when the percentage changes, and the final result decides whether the
 * notification is cleared or a failure is shown, and whether ActivityLocker is unlocked.
 */
package unnamed;

import android.content.Context;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Polls a ProgressMonitor until it leaves the busy state and mirrors its percent in a notification.
 */
public class TaskProgressMonitor {

    /**
     * Starts at 0, so a task still at 0% sends no first notification.
     */
    private int lastProgress;

    private ProgressMonitor task;

    private Context context;

    private ZipProgressNotification progressNotifier;

    public TaskProgressMonitor(ProgressMonitor task, Context context) {
        this.task = task;
        this.context = context;
        progressNotifier = new ZipProgressNotification(context);
    }

    /**
     * Subclasses can override this to report elsewhere; the default shows the percent and file
     * name in the zip notification.
     */
    protected void reportProgress(int percent, String fileName, String operation) {
        progressNotifier
                .setProgress(percent, fileName)
                .show();
    }

    private boolean cancelled = false;

    public void monitorTask() {
        while (task.getState() == ProgressMonitor.STATE_BUSY) {
            // Thread.interrupted clears the flag while testing it; the loop then stops without
            // cancelling the task.
            if (Thread.interrupted()) {
                break;
            }

            // On cancel, all zip4j tasks are told to stop, the monitor state is forced and the
            // interrupt flag is set again, so the caller's thread sees the interruption.
            if (cancelled) {
                task.cancelAllTasks();
                task.setState(2);
                Thread.currentThread().interrupt();
                break;
            }

            String operationName;
            // The operation name is worked out on every pass but used only when the percent
            // changes.
            switch (task.getCurrentOperation()) {
                case ProgressMonitor.OPERATION_NONE:
                    operationName = "No operation being performed";
                    break;
                case ProgressMonitor.OPERATION_ADD:
                    operationName = "Zip files...";
                    break;
                case ProgressMonitor.OPERATION_EXTRACT:
                    operationName = "Extracting...";
                    break;
                case ProgressMonitor.OPERATION_REMOVE:
                    operationName = "Remove operation";
                    break;
                case ProgressMonitor.OPERATION_CALC_CRC:
                    operationName = "Calcualting CRC...";
                    break;
                case ProgressMonitor.OPERATION_MERGE:
                    operationName = "Merge operation";
                    break;
                default:
                    operationName = "Invalid operation";
                    break;
            }
            int progress = task.getPercentDone();
            if (progress != lastProgress) {
                reportProgress(progress, task.getFileName(), operationName);
                lastProgress = progress;
            }
        }

        switch (task.getResult()) {
            // Only success and error release the activity lock. Any other result leaves it locked.
            case ProgressMonitor.RESULT_SUCCESS:
                // Success removes the progress notification; error leaves it and adds a failure
                // notification.
                progressNotifier.cancel();
                ActivityLocker.unlock(context);
                break;
            case ProgressMonitor.RESULT_ERROR:
                new ZipFailedNotification(context).show();
                ActivityLocker.unlock(context);
                break;
            default:
                break;
        }
    }
}
