/*
 * Lists the running app processes for TaskKillerFragment in the background and shows them when
 * done. onPreExecute turns on the action bar loading flag. loadProcesses then fills the fragment's
 * activityManager and processes fields off the main thread and sorts them with the fragment's
 * current comparator. onProcessesLoaded wraps the list in a ProcessListAdapter inside an
 * ExpandableAdapter and clears the flag. The fragment's loadTask field decides whether a finished
 * load is still wanted.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.sytanex.twoborange3.R;

import java.util.ArrayList;
import java.util.Collections;

class LoadProcessesTask extends AsyncTask<Void, Void, Void> {

    final TaskKillerFragment taskKiller;
    /**
     * The fragment's activity when the task was made: the fragment may detach while the load runs.
     */
    final Context context;

    @Override
    protected Void doInBackground(Void... params) {
        return loadProcesses(params);
    }

    @Override
    protected void onPostExecute(Void param) {
        onProcessesLoaded(param);
    }

    LoadProcessesTask(TaskKillerFragment taskKiller) {
        this.taskKiller = taskKiller;
        this.context = taskKiller.getActivity();
    }

    @Override
    protected void onPreExecute() {
        ActionBarHelper.setLoading(true);
    }

    protected Void loadProcesses(Void... params) {
        // The fragment keeps this ActivityManager; each ProcessInfo also uses it to read its own
        // process memory.
        taskKiller.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager pm = context.getPackageManager();
        taskKiller.processes = new ArrayList<>();
        for (final RunningAppProcessInfo info : taskKiller.activityManager.getRunningAppProcesses()) {
            // On cancel the loop stops, but the partial list is still sorted; AsyncTask then skips
            // onPostExecute.
            if (isCancelled()) {
                break;
            }
            final ProcessInfo process = new ProcessInfo(info, context, taskKiller.activityManager, pm);
            taskKiller.processes.add(process);
        }
        // The comparator is read only here, so a change of sort order takes effect only through a
        // new load.
        Collections.sort(taskKiller.processes, taskKiller.comparator);
        return null;
    }

    protected void onProcessesLoaded(Void param) {
        // Returns early when the fragment has no activity or its latest loadTask is cancelled.
        if ((taskKiller.getActivity() == null) || (taskKiller.loadTask.isCancelled())) {
            return;
        }
        taskKiller.adapter = new ProcessListAdapter(taskKiller.getActivity(), taskKiller.processes);
        taskKiller.setListAdapter(new ExpandableAdapter(taskKiller.adapter, R.id.row_classical_root_layout, R.id.expandable));
        taskKiller.adapter.notifyDataSetChanged();
        ListAnimations.applyEntranceAnimation(taskKiller.getListView());
        // Reached only when the list was shown; the early return above leaves the flag as
        // onPreExecute set it.
        ActionBarHelper.setLoading(false);
    }
}
