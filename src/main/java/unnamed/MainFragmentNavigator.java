package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.R;

public class MainFragmentNavigator {

    /**
     * Back presses left before the activity closes. Every replaceFragment resets it to 4.
     */
    private static int backCounter = 4;

    public static void replaceFragment(Fragment fragment, boolean addToBackStack) {
        if (Singleton.getActivity() == null || Singleton.getActivity().isFinishing()) {
            return;
        }
        backCounter = 4;
        FragmentManager fragmentManager = Singleton.getActivity().getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_mainfragment, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public static void goBack(Activity mActivity) {
        // Decremented before the check. After a replace, the fourth back press sees 0 and finishes
        // the activity even if entries remain.
        backCounter--;
        if (canPopBack(mActivity)) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            fragmentManager.popBackStackImmediate();
        } else {
            mActivity.finish();
            ActivityLocker.applyExitAnimation(mActivity);
        }
    }

    //listener for backstack change state
    public static void addBackStackListener(Activity mActivity) {
        FragmentManager fm = mActivity.getFragmentManager();
        fm.addOnBackStackChangedListener(new BackStackListener(mActivity));
    }

    public static Fragment getMainFragment(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing()) {
            return null;
        }
        return mActivity.getFragmentManager().findFragmentById(R.id.layout_mainfragment);
    }

    public static boolean isMainFragmentEmpty(Activity mActivity) {
        return getMainFragment(mActivity) == null;
    }

    public static boolean canPopBack(Activity mActivity) {
        // A single back stack entry is never popped, so the main container is not left empty; the
        // activity finishes instead.
        if (getBackStackCount(mActivity) <= 1 || backCounter <= 0) {
            return false;
        }
        return true;
    }

    private static int getBackStackCount(Activity mActivity) {
        return mActivity.getFragmentManager().getBackStackEntryCount();
    }
}
