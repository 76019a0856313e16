/*
 * Base for list screens. onActivityCreated calls onListReady, which by default calls the
 * ensureLoaded hook that subclasses such as BackupFragment override. The title and bus
 * registration follow the resume and pause cycle.
 */
package unnamed;

import android.app.ListFragment;
import android.os.Bundle;

/**
 * Base of the list screens: a title for the action bar, a first load once the list is there, and
 * the bus handlers of the subclass registered while it is resumed.
 */
public abstract class BaseTitledListFragment extends ListFragment {

    public abstract String getTitle();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onListReady();
    }

    /**
     * Called once the list view exists.
     */
    protected void onListReady() {
        ensureLoaded();
    }

    /**
     * Starts the first load of the list's content, where the screen has one.
     */
    protected void ensureLoaded() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarHelper.setActivityTitle(getTitle(), getActivity());
        BusHolder.getBus().register(this);
    }

    @Override
    public void onPause() {
        BusHolder.getBus().unregister(this);
        super.onPause();
    }
}
