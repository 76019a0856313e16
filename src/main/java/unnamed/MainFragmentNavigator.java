/*
 * Static helpers for the activity's main fragment container: replacing its fragment, going back
 * and finding what it shows. replaceFragment and goBack share the static backCounter. Each
 * replacement resets it to 4 and each goBack lowers it, so enough backs without a new replacement
 * finish the activity instead of popping.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.R;

public class MainFragmentNavigator {

    /**
     * Back presses allowed before goBack finishes the activity; static, so it is shared by every
     * caller.
     */
    private static int backCounter = 4;

    public static void replaceFragment(Fragment fragment, boolean addToBackStack) {
        // Replacement is dropped when Singleton holds no activity or it is finishing.
        if (Singleton.getActivity() == null || Singleton.getActivity().isFinishing()) {
            return;
        }
        backCounter = 4;
        FragmentManager fragmentManager = Singleton.getActivity().getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is tagged with its class's simple name.
        transaction.replace(R.id.layout_mainfragment, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public static void goBack(Activity activity) {
        // Lowered before the check, so the call that brings it to 0 already finishes.
        backCounter--;
        if (canPopBack(activity)) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.popBackStackImmediate();
        } else {
            activity.finish();
            ActivityLocker.applyExitAnimation(activity);
        }
    }

    //listener for backstack change state
    public static void addBackStackListener(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        fm.addOnBackStackChangedListener(new BackStackListener(activity));
    }

    public static Fragment getMainFragment(Activity activity) {
        // Returns null for a missing or finishing activity, which isMainFragmentEmpty reads as
        // empty.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity.getFragmentManager().findFragmentById(R.id.layout_mainfragment);
    }

    public static boolean isMainFragmentEmpty(Activity activity) {
        return getMainFragment(activity) == null;
    }

    public static boolean canPopBack(Activity activity) {
        // Pops only with at least 2 entries and a positive counter. After a replace, goBack drops
        // the counter to 3, 2, 1, 0, and the fourth call finishes the activity even if entries
        // remain. With a single entry, going back finishes right away.
        if (getBackStackCount(activity) <= 1 || backCounter <= 0) {
            return false;
        }
        return true;
    }

    private static int getBackStackCount(Activity activity) {
        return activity.getFragmentManager().getBackStackEntryCount();
    }
}
