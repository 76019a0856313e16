/*
 * Static helpers the activities call while setting up their windows: setUp clears a hidden
 * ViewConfiguration flag through reflection so the overflow button shows, getTitleView finds the
 * system's action bar title by its resource name, and isLargeScreen reads the screen size class
 * from the configuration.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Window and action bar helpers shared by the activities.
 */
public class ViewHelper {

    /**
     * Called from BaseActivity.onCreate. The MENU key toggles the side menu (MainActivity.onKeyUp),
     * so the action bar always shows its overflow button, even on devices with a hardware MENU key.
     */
    public static void setUp(Activity activity) {
        try {
            final ViewConfiguration config = ViewConfiguration.get(activity);
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            // hasPermanentMenuKey reports this private field, so setting it to false on the
            // context's configuration makes the action bar add the overflow button.
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // field not present on this platform: the system decides
        }
    }

    /**
     * @return the TextView holding the action bar title, or null when there is none
     */
    public static TextView getTitleView(Activity activity) {
        final int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when the system has no resource by that name, and findViewById
        // would then have nothing to find.
        if (titleId == 0) {
            return null;
        }
        return (TextView) activity.findViewById(titleId);
    }

    /**
     * @return true on large and extra large screens, where the side menu is static
     */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits; the size constants rise from small through xlarge, so
        // the >= test accepts both large and xlarge.
        final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
