/*
 * Invalidates the side menu drawer on every scroll change of the menu list, so the drawer is
 * redrawn against the new list position.
 */
package unnamed;

import com.sytanex.twoborange3.Activities.Main.MainActivity;

/**
 * Redraws the drawer while the menu list scrolls, so the active-row indicator follows its row.
 */
public class ScrollListener implements ShadowListView.OnScrollChangedListener {

    private final MainActivity activity;

    public ScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        // invalidate() only schedules a redraw, so frequent scroll events do not each force an
        // immediate draw.
        MainActivity.getMenuDrawer(activity).invalidate();
    }
}
