/*
 * One-shot drawer listener installed by ActionBarHelper.attachDrawer. When the drawer first opens,
 * it stops the home-up blinking, makes sure the indicator is left visible, replaces itself with
 * the activity's regular listener and refreshes progress and the menu.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.sytanex.twoborange3.Activities.Main.MainActivity;

import net.simonvt.menudrawer.MenuDrawer;

class MenuDrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener {
    MenuDrawerStateListener(Handler handler, Activity activity, MenuDrawer menuDrawer) {
        this.handler = handler;
        this.activity = activity;
        this.menuDrawer = menuDrawer;
    }

    private final Handler handler;
    private final Activity activity;
    private final MenuDrawer menuDrawer;

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // Only the open state ends the blinking; every other state change is ignored.
        if (newState == MenuDrawer.STATE_OPEN) {
            // Stops the blink chain by removing the shared task from the same Handler it was
            // posted on.
            this.handler.removeCallbacks(ActionBarHelper.toggleTask);
            // Blinking may have stopped while the indicator was hidden, so it is shown again.
            if (!ActionBarHelper.homeUpVisible) {
                this.activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Replacing itself makes this branch run once. The activity must be a MainActivity, or
            // the cast throws.
            this.menuDrawer.setOnDrawerStateChangeListener(((MainActivity) this.activity).createDrawerStateListener());
            ActionBarHelper.refreshMenu(activity);
        }
    }
}
