/*
 * Handles a row click in the side menu. It stores the clicked position as active, refreshes that
 * row, and moves the drawer's active indicator to the clicked view. It then loads the screen of
 * the ActionChoice at that position and closes the drawer only when the menu slides over or behind
 * the content.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Row click in the side menu: marks the row active, opens the screen of the matching ActionChoice
 * and closes the drawer when it slides behind the content.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

    private final MainActivity activity;

    public ItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored first, so the refresh on the next line reads back the same value
        // and redraws the new active row.
        MainActivity.setActivePosition(activity, position);
        activity.refreshItem(MainActivity.getActivePosition(activity));

        // The drawer is taken from the activity here, because both the active-view update and the
        // close below need it.
        final MenuDrawer menuDrawer = MainActivity.getMenuDrawer(activity);
        // This places the drawer's active-row indicator next to the clicked view.
        menuDrawer.setActiveView(view, position);

        // Menu positions follow the declaration order of ActionChoice.
        ActionChoice.lookup(position).loadFragment();

        // A static menu (large screens) stays visible.
        if (MainActivity.isBehind(activity)) {
            menuDrawer.closeMenu();
        }
    }
}
