/*
 * Keeps the action bar menu and the drawer selection in step with the fragment in the main
 * container. On each back stack change it refreshes the menu and looks up the main fragment. If
 * that fragment maps to a drawer position, it selects that position through the activity held by
 * Singleton.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;

//listener for backstack change state
class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    /**
     * Needed because the back stack callback carries no activity of its own.
     */
    private final Activity activity;

    BackStackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        ActionBarHelper.refreshMenu(activity);
        Fragment mainFragment = MainFragmentNavigator.getMainFragment(activity);
        if (mainFragment != null) {
            // ActionChoice.lookup returns -1 for a fragment with no drawer entry, which is checked
            // next.
            int position = ActionChoice.lookup(mainFragment);
            if (position == -1 || Singleton.getActivity() == null) {
                // not in "list" of drawer's choice
                return;
            }
            Singleton.getActivity().selectDrawerItem(position);
        }
    }
}
