/*
 * Holds the class name of one side-menu screen and creates a new Fragment from it by reflection
 * whenever the screen is opened. It also reports whether that screen goes on the back stack.
 */
package unnamed;

import android.app.Fragment;

import com.sytanex.twoborange3.Activities.Main.Singleton;

/**
 * Builds the fragment of one side-menu entry from its class name, a fresh instance on each call.
 */
public class FragmentPage {

    private final String className;

    public FragmentPage(String className) {
        this.className = className;
    }

    public Fragment createFragment() {
        // Fragment.instantiate works by reflection, so the named class must be a public Fragment
        // with a public no-argument constructor, or the call throws at runtime.
        return Fragment.instantiate(Singleton.getAppContext(), className);
    }

    /**
     * Screens opened from the menu go on the back stack, so BACK returns to the previous screen.
     */
    public boolean isAddToBackStack() {
        return true;
    }
}
