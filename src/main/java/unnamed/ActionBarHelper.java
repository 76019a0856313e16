/*
 * Controls an activity's action bar. It sets up the home-as-up indicator, refreshes the options
 * menu and progress, sets the window title and toggles the loading spinner. attachDrawer stores a
 * HomeUpToggler in the shared static toggleTask and posts it on a Handler. HomeUpToggler flips the
 * shared homeUpVisible flag and posts toggleTask again, while MenuDrawerStateListener removes
 * toggleTask and hands the drawer over to the activity's regular listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.sytanex.twoborange3.Activities.Main.Singleton;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Helpers for the action bar, the window title and the window progress.
 *
 */
public class ActionBarHelper {

    /**
     * Shared with HomeUpToggler and MenuDrawerStateListener. It starts true, which matches the
     * indicator that attachDrawer turns on before the first flip.
     */
    static boolean homeUpVisible = true;

    /**
     * HomeUpToggler re-posts whatever this field holds, and MenuDrawerStateListener removes
     * whatever it holds, so the blink chain is stopped through this field.
     */
    static Runnable toggleTask;

    public static void refreshMenu(Activity activity) {
        // Progress is pushed only when the main fragment implements ProgressProvider; otherwise
        // only the menu is invalidated.
        if (MainFragmentNavigator.getMainFragment(activity) instanceof ProgressProvider) {
            setProgressLevel(((ProgressProvider) MainFragmentNavigator.getMainFragment(activity)).getProgress(), activity);
        }

        activity.invalidateOptionsMenu();
    }

    public static void setupActionBar(Activity activity) {
        activity.getActionBar().setDisplayShowHomeEnabled(true);
        // The up indicator is shown while the home button stays disabled, and the spinner starts
        // hidden.
        activity.getActionBar().setHomeButtonEnabled(false);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Blinks the home-as-up indicator every 500 ms until the menudrawer reports the state change
     * handled by {@link MenuDrawerStateListener}.
     */
    public static void attachDrawer(Activity activity, final MenuDrawer menuDrawer) {
        final Handler handler = new Handler();
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        toggleTask = new HomeUpToggler(activity, handler);
        handler.postDelayed(toggleTask, 500);

        menuDrawer.setOnDrawerStateChangeListener(new MenuDrawerStateListener(handler, activity, menuDrawer));
    }

    /**
     * The context must be an Activity; any other context throws a ClassCastException, which is
     * printed, and the title is left unchanged.
     */
    public static void setActivityTitle(String title, Context context) {
        try {
            ((Activity) context).setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the Singleton activity rather than a parameter, and any exception thrown here is
     * ignored.
     */
    public static void setLoading(boolean loading) {
        try {
            Singleton.getActivity().setProgressBarIndeterminateVisibility(loading);
        } catch (Exception e) {
        }
    }

    public static void setProgressLevel(int progression, Activity activity) {
        // Activity.setProgress takes 0 to 10000, so a level of 0 to 100 fills the whole bar; for
        // example, 45 becomes 4500.
        activity.setProgress(progression * 100);
    }
}
