package unnamed;

import android.content.Context;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Polls a ProgressMonitor until it leaves state 1 and mirrors its percent in a notification.
 */
public class TaskProgressMonitor {

    private int lastProgress;

    private ProgressMonitor task;

    private Context context;

    private ZipProgressNotification progressNotifier;

    public TaskProgressMonitor(ProgressMonitor task, Context context) {
        this.task = task;
        this.context = context;
        progressNotifier = new ZipProgressNotification(context);
    }

    protected void reportProgress(int percent, String fileName, String operation) {
        progressNotifier
                .setProgress(percent, fileName)
                .show();
    }

    private boolean cancelled = false;

    /**
     * Busy-waits and blocks the calling thread until the task is done, cancelled or the thread is
     * interrupted.
     */
    public void monitorTask() {
        // State 1: the task is still working
        while (task.getState() == 1) {
            // Thread.interrupted clears the flag. The result handling below still runs after the
            // break.
            if (Thread.interrupted()) {
                break;
            }

            if (cancelled) {
                task.cancelAllTasks();
                task.setState(2);
                // Sets the interrupt flag again so that code after this method can see the
                // cancellation.
                Thread.currentThread().interrupt();
                break;
            }

            String operationName;
            switch (task.getCurrentOperation()) {
                case -1:
                    operationName = "No operation being performed";
                    break;
                case 0:
                    operationName = "Zip files...";
                    break;
                case 1:
                    operationName = "Extracting...";
                    break;
                case 2:
                    operationName = "Remove operation";
                    break;
                case 3:
                    operationName = "Calcualting CRC...";
                    break;
                case 4:
                    operationName = "Merge operation";
                    break;
                default:
                    operationName = "Invalid operation";
                    break;
            }
            int progress = task.getPercentDone();
            // Posts only on a change, so the notification is not reposted on every pass.
            if (progress != lastProgress) {
                String message = task.getFileName();
                String timestamp = operationName;
                reportProgress(progress, message, timestamp);
                lastProgress = progress;
            }
        }

        // Result 0: success, result 2: error
        switch (task.getResult()) {
            // Only results 0 and 2 release the activity lock. Any other result leaves it locked.
            case 0:
                progressNotifier.cancel();
                ActivityLocker.unlock(context);
                break;
            case 2:
                new ZipFailedNotification(context).show();
                ActivityLocker.unlock(context);
                break;
            default:
                break;
        }
    }
}
