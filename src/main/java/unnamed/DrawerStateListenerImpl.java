/*
 * Rebuilds MainActivity's action bar menu through ActionBarHelper whenever the side menu comes to
 * rest fully open or fully closed. Intermediate drag and animation states are ignored.
 */
package unnamed;

import com.sytanex.twoborange3.Activities.Main.MainActivity;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Default drawer listener of MainActivity (MenuDrawerStateListener puts it back after the peek
 * animation): once the drawer settles open or closed, the action bar menu is rebuilt.
 */
public class DrawerStateListenerImpl implements MenuDrawer.OnDrawerStateChangeListener {

    private final MainActivity activity;

    public DrawerStateListenerImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // Only settled states trigger a rebuild, so a drag that passes through several in-between
        // states rebuilds the menu once, not on every change.
        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_CLOSED) {
            ActionBarHelper.refreshMenu(activity);
        }
    }

    /**
     * Slide offsets are not used; only the final state matters.
     */
    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
    }
}
