/*
 * Shows a paged list of packages for one action and category, optionally filtered by a search
 * query, and loads more as the user scrolls near the end. The list, page, loader id and hasMore
 * live in the retained fragment instance, and onResume rebuilds the adapter around the same list.
 * onScroll starts a PackageLoader for the current page. onLoadFinished appends new packages,
 * advances the page and decides from the page size whether more exist, while the footer shows
 * loading progress. Otto events replace changed packages in place.
 */
package unnamed;

import com.squareup.otto.Subscribe;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.EnumPkg.CatChoice;
import com.sytanex.twoborange3.EnumPkg.PackageAction;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;

import java.util.List;

public class PackageListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<PackageObject>>, AbsListView.OnScrollListener {
    private PackageAction action = PackageAction.last_uploads;
    private CatChoice category = CatChoice.all;
    private String searchQuery;
    /**
     * The next page to request. It advances only when a page brings at least one package.
     */
    private int page = 0;
    private List<PackageObject> packages = Lists.newArrayList();
    /**
     * True while a loader runs, so onScroll starts no second one until onLoadFinished.
     */
    private boolean loading = false;
    /**
     * Id of the last loader started; 0 means none yet.
     */
    private int loaderId = 0;
    /**
     * First visible row, saved in onPause; -1 until then.
     */
    private int scrollPosition = -1;
    /**
     * Cleared once a page comes back short, empty or null. The scroll listener is then removed and
     * not reattached.
     */
    private boolean hasMore = true;
    private TextView loadingFooter;

    public static PackageListFragment newInstance(final String choice, final String categoryChoice, final String query) {
        final Bundle args = new Bundle();
        // These keys must match the ones read in onCreate. The query key is written only for a
        // search, which leaves searchQuery null otherwise.
        args.putString("the choice", choice);
        args.putString("the category", categoryChoice);
        if (query != null) {
            args.putString("package to Search", query);
        }
        final PackageListFragment fragment = new PackageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the loaded list and the paging state across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        final Bundle args = getArguments();
        if (args != null) {
            // valueOf throws if the stored string is null or is not the name of a constant.
            action = PackageAction.valueOf(args.getString("the choice"));
            category = CatChoice.valueOf(args.getString("the category"));
            searchQuery = args.getString("package to Search");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollPosition = getListView().getFirstVisiblePosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        getListView().setDivider(null);
        // display info or not
        if (packages.size() == 0) {
            // An empty list gets a blank, non-selectable footer. A list with content gets its
            // loading footer re-added blank.
            addEmptyFooter();
        } else {
            setLoadingFooter(false);
        }

        final PackageListAdapter adapter = new PackageListAdapter(packages);
        ListAnimations.applyEntranceAnimation(getListView());
        // The real adapter sits inside ExpandableAdapter, so code that notifies changes has to
        // unwrap it first.
        setListAdapter(new ExpandableAdapter(adapter, R.id.package_root_layout, R.id.toolbar));

        // Position 0 is the default, so only a later position is restored.
        if (scrollPosition > 0) {
            getListView().setSelection(scrollPosition);
        }

        // After the last page the listener stays off, so no further pages are requested.
        if (hasMore) {
        	getListView().setOnScrollListener(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.package_menu, menu);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.MenuSearch);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Links the SearchView to the activity's searchable configuration so submitted queries go
        // to it. Not iconified keeps the text field open.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.MenuSearch:
                // SearchView arrived with Honeycomb, so older devices open the system search
                // dialog instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().onSearchRequested();
                }
                break;
            case R.id.MenuRom:
                PackageAction.online_script.loadFragment(CatChoice.Rom);
                break;
            case R.id.MenuKernel:
                PackageAction.online_script.loadFragment(CatChoice.Kernel);
                break;
            case R.id.MenuAddOns:
                PackageAction.online_script.loadFragment(CatChoice.Tools);
                break;
            case R.id.MenuOther:
                PackageAction.online_script.loadFragment(CatChoice.Miscellaneous);
                break;
            case R.id.MenuLast:
                PackageAction.last_uploads.loadFragment(CatChoice.all);
                break;
            case R.id.MenuInstalled:
                PackageAction.downloaded.loadFragment(CatChoice.all);
                break;
            default:
                // Returns false for unknown ids so other handlers can take them.
                result = false;
        }
        return result;
    }

    @Override
    public String getTitle() {
        String name = "";
        // A search title comes first, then the action name when the category is all, then the
        // category name. The title is empty only when every check fails.
        if (searchQuery != null) {
            name = "Search: " + searchQuery;
        } else if (action != null && category.equals(CatChoice.all)) {
            name = action.toText();
        } else if (category != null) {
            name = category.toText();
        }
        return name;
    }

    @Override
    public void onDestroyView() {
        ActionBarHelper.setProgressLevel(100, getActivity());
        super.onDestroyView();
    }

    /**
     * Replaces the first equal package with the event's instance and redraws. Nothing changes if
     * no package matches. The wrapped adapter is unwrapped to reach notifyDataSetChanged.
     */
    @Subscribe
    public void refreshScreen(final PackageChangedEvent changedEvent) {
        int i = 0;
        for (final PackageObject po : packages) {
            if (po.equals(changedEvent.getPackageObject())) {
                packages.set(i, changedEvent.getPackageObject());
                break;
            }
            i++;
        }
        ((BaseAdapter) ((ExpandableAdapter) getListAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    private void addEmptyFooter() {
        final View emptyFooter = new View(getActivity());
        try {
            // isSelectable false keeps the footer from taking clicks. A failure is printed and
            // ignored.
            getListView().addFooterView(emptyFooter, null, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true puts a new loading footer in place of the old one. false blanks the existing one and
     * re-adds it.
     */
    private void setLoadingFooter(final boolean display) {
        if (display) {
            // the footer of an earlier page goes, so only one shows
            removeLoadingFooter();
            loadingFooter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_row_loading, null);
        } else if (loadingFooter != null) {
            removeLoadingFooter();
            loadingFooter.setText("");
            loadingFooter.setBackgroundResource(0);
        }
        try {
            getListView().addFooterView(loadingFooter, null, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLoadingFooter() {
    	if (loadingFooter != null) {
            getListView().removeFooterView(loadingFooter);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {

        // load the next page when the end of the list comes near
        final boolean hasReachedAlmostEnd = firstVisibleItem + visibleItemCount + 4 >= totalItemCount;
        // Example: first visible row 10, 6 visible and 20 in total gives 10+6+4 = 20 ≥ 20, so a
        // load starts; with 21 in total it does not. Footer views count in totalItemCount.
        if (!hasReachedAlmostEnd || loading) {
            return;
        }

        // loading blocks further requests until onLoadFinished. A new id each time makes
        // restartLoader create a fresh loader with the current page; the previous one, if any, is
        // destroyed.
        loading = true;
        if (loaderId > 0) {
            getActivity().getLoaderManager().destroyLoader(loaderId);
        }
        // The pre-increment means the first request uses id 1.
        getActivity().getLoaderManager().restartLoader(++loaderId, null, this);
    }

    @Override
    public Loader<List<PackageObject>> onCreateLoader(final int id, final Bundle bundle) {
        ActionBarHelper.setLoading(true);

        // Must equal the 20 that onLoadFinished compares against to detect the last page.
        final int PAGE_SIZE = 20;
        // page is read now, so each loader fetches the page that is current when it is created.
        return new PackageLoader(getActivity(), category, searchQuery, page, PAGE_SIZE, action);
    }


    @Override
    public void onLoadFinished(final Loader<List<PackageObject>> loader, final List<PackageObject> packagesFromLoader) {
        // Results arriving after the view is gone are dropped, and the next scroll asks for the
        // page again.
        if (getView() == null) {
            ActionBarHelper.setLoading(false);
            loading = false;
            return;
        }
        // Packages already in the list (by equals) are skipped, so an overlapping or repeated page
        // adds nothing. New ones get their backup file state before they are added.
        if (packagesFromLoader != null && packagesFromLoader.size() > 0) {
            page++;
            for (final PackageObject packageResult : packagesFromLoader) {
            	if (!this.packages.contains(packageResult)) {
                	packageResult.setCheckfile(BackupFileChecker.checkBackupFiles(getActivity(), packageResult));
                    this.packages.add(packageResult);
                }
            }
            ((BaseAdapter) ((ExpandableAdapter) this.getListAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
        // While more pages may come, the loading footer is put back at the end of the list.
        if (this.packages.size() > 0 && hasMore) {
            setLoadingFooter(hasMore);
        }
        // A page with a size other than 20 ends paging, and so does null, which the loader returns
        // when the server or database fails. Example: 20 items keeps scrolling active; 7 items
        // blanks the footer and stops; 0 items or null removes the footer and calls
        // ActivityLocker.lock with false.
        if (packagesFromLoader == null || packagesFromLoader.size() != 20) {
        	if (packagesFromLoader != null && packagesFromLoader.size() > 0) {
        		setLoadingFooter(false);
        	} else {
        		removeLoadingFooter();
        		ActivityLocker.lock(Singleton.getView(), false, null);
        	}
            getListView().setOnScrollListener(null);
            hasMore = false;
        }
        ActionBarHelper.setLoading(false);
        loading = false;
    }

    @Override
    public void onLoaderReset(final Loader<List<PackageObject>> loader) {
        // Abandoning sets the loader's flag, so any later loadPackages call returns null.
        loader.abandon();
    }
}
