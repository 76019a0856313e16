/*
 * Lists running processes and reloads them on demand. reloadProcesses starts a LoadProcessesTask,
 * which fills processes and activityManager and installs adapter; the comparator field picks the
 * sort order that task uses. The fragment is retained, so the loaded adapter survives
 * configuration changes and onActivityCreated loads only when none exists yet. A
 * ProcessKilledEvent from the event bus also triggers a reload.
 */
package unnamed;

import com.squareup.otto.Subscribe;
import android.app.ActivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;

import java.util.ArrayList;
import java.util.Comparator;

public class TaskKillerFragment extends BaseTitledListFragment {

    private static final Comparator<ProcessInfo> ALPHA_COMPARATOR = new AlphaComparator();
    private static final Comparator<ProcessInfo> MEMORY_COMPARATOR = new MemoryComparator();
    ArrayList<ProcessInfo> processes;
    ProcessListAdapter adapter;
    ActivityManager activityManager;
    Comparator<ProcessInfo> comparator = ALPHA_COMPARATOR;
    /**
     * The most recent load; LoadProcessesTask checks this task's cancel state before showing
     * results.
     */
    AsyncTask<Void, Void, Void> loadTask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a configuration change the retained fragment still has its adapter and skips the
        // reload.
        if (adapter == null) {
            reloadProcesses();
        }
    }

    private void reloadProcesses() {
        processes = new ArrayList<>();
        // Clears the old rows while the new list loads.
        setListAdapter(null);
        // Assigned before execute so that the finished task checks the latest task's state.
        loadTask = new LoadProcessesTask(this);
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.taskkiller_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.taskkiller_refresh:
                reloadProcesses();
                break;
            case R.id.taskkiller_class_alpha:
                // Sorting happens inside the load task, so changing the order requires a fresh
                // load.
                comparator = ALPHA_COMPARATOR;
                reloadProcesses();
                break;
            case R.id.taskkiller_class_size:
                comparator = MEMORY_COMPARATOR;
                reloadProcesses();
                break;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        ActionBarHelper.setLoading(false);
        if ((loadTask != null) && (!loadTask.isCancelled())) {
            // cancel(true) also interrupts the loading thread; the loop in LoadProcessesTask stops
            // at its next isCancelled check.
            loadTask.cancel(true);
        }
        TaskKillerRowHolder.clearActivityManager();
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return ActionChoice.taskkiller.toText();
    }

    @Subscribe
    public void refreshScreen(ProcessKilledEvent event) {
        reloadProcesses();
    }

}
