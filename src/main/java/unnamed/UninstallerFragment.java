/*
 * Shows installed apps for uninstalling, loaded by an AppListLoader under loader id 0 and
 * displayed through an UninstallerListAdapter wrapped for expandable rows. The sort choice lives
 * in the static sortOrder, which AppListLoader reads when it sorts; choosing a sort in the menu
 * sets it and restarts the loader. When a load finishes, the data goes to the adapter and the
 * action bar loading indicator is turned off.
 */
package unnamed;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;

import java.util.Comparator;
import java.util.List;

public class UninstallerFragment
        extends BaseTitledListFragment
        implements LoaderManager.LoaderCallbacks {

    private static final Comparator<AppInfo> nameComparator = new NameComparator();
    private static final Comparator<AppInfo> sizeComparator = new SizeComparator();
    private static final Comparator<AppInfo> dateComparator = new DateComparator();
    /**
     * Static so AppListLoader.loadApps can sort with it; it outlives fragment instances and is set
     * to nameComparator at class init.
     */
    static Comparator<AppInfo> sortOrder;
    private UninstallerListAdapter adapter;

    @Override
    public void onLoadFinished(Loader objectLoader, Object result) {
        Loader<List<AppInfo>> loader = (Loader<List<AppInfo>>) objectLoader;
        List<AppInfo> data = (List<AppInfo>) result;

        showResults(loader, data);

    }

    static {
        // Name order is the default until a menu item changes it.
        UninstallerFragment.sortOrder = UninstallerFragment.nameComparator;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps this fragment across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public String getTitle() {
        return ActionChoice.uninstaller.toText();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new UninstallerListAdapter(getActivity());
        final ExpandableAdapter expandableAdapter =
                new ExpandableAdapter(adapter, R.id.row_classical_root_layout, R.id.expandable);
        setListAdapter(expandableAdapter);
        ListAnimations.applyEntranceAnimation(getListView());

        // restartLoader makes a new AppListLoader each time the activity is created instead of
        // reusing an existing one.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.uninstaller_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // Each sort option sets the comparator before restarting, so a load made by the new loader
        // sorts with it.
        switch (itemId) {
            case R.id.uninstaller_class_alpha:
                UninstallerFragment.sortOrder = nameComparator;
                getLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.uninstaller_class_size:
                UninstallerFragment.sortOrder = sizeComparator;
                getLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.uninstaller_class_date:
                UninstallerFragment.sortOrder = dateComparator;
                getLoaderManager().restartLoader(0, null, this);
                break;
        }
        // Returns false even after handling a sort item, which lets normal menu processing
        // continue.
        return false;
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader(final int id, final Bundle args) {
        // id and args are ignored; every loader this fragment asks for is an AppListLoader.
        return new AppListLoader(getActivity());
    }

    public void showResults(final Loader<List<AppInfo>> loader, final List<AppInfo> data) {

        // replaceItems clears the adapter and refills it with the new list.
        adapter.replaceItems(data);
        ActionBarHelper.setLoading(false);
    }

    @Override
    public void onLoaderReset(final Loader unusedLoader) {
        // Passing null empties the adapter, because replaceItems skips the refill on null.
        adapter.replaceItems(null);
    }


    @Override
    public void onDestroyView() {
        // Clears the loading indicator so it is not left on if the view goes away during a load.
        ActionBarHelper.setLoading(false);
        super.onDestroyView();
    }
}
