/*
 * Refreshes the package list for a changed package, if that list is the main fragment on screen.
 * Otherwise it does nothing.
 */
package unnamed;

import android.app.Fragment;

import com.sytanex.twoborange3.Activities.Main.MainActivity;

/**
 * Runs on the main thread after a package changed (download finished): the package list on screen,
 * if any, swaps in the new package object and redraws.
 */
public class RefreshScreenRunnable implements Runnable {

    private final MainActivity activity;
    private final PackageChangedEvent changedEvent;

    public RefreshScreenRunnable(MainActivity activity, PackageChangedEvent changedEvent) {
        this.activity = activity;
        this.changedEvent = changedEvent;
    }

    @Override
    public void run() {
        // The main fragment is looked up when the runnable runs, not when it is built, so it
        // reflects whatever screen is shown at that moment.
        final Fragment fragment = MainFragmentNavigator.getMainFragment(activity);
        // instanceof is also false for null, so an activity with no main fragment skips the
        // refresh without error.
        if (fragment instanceof PackageListFragment) {
            ((PackageListFragment) fragment).refreshScreen(changedEvent);
        }
    }
}
