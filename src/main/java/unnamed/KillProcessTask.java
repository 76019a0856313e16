/*
 * Kills a row's process on a worker thread and then posts ProcessKilledEvent on the shared bus.
 */
package unnamed;

import android.app.ActivityManager;

class KillProcessTask implements Runnable {
    final KillClickListener listener;

    KillProcessTask(KillClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Standard kill first; if the row's pid is still running afterwards, fall back to
        // RootTools.killProcess.
        TaskKillerRowHolder.activityManager.killBackgroundProcesses(this.listener.holder.packageName);
        // Uses the static activityManager, which must already have been set by a
        // TaskKillerRowHolder constructor. The pid and package name are read from the row at run
        // time.
        for (ActivityManager.RunningAppProcessInfo processInfo : TaskKillerRowHolder.activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == this.listener.holder.pid) {
                RootTools.killProcess(this.listener.holder.packageName);
                break;
            }
        }
        BusHolder.getBus().post(new ProcessKilledEvent());
    }
}
