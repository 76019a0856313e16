/*
 * Reports whether the display setup changed since the previous check, keeping its own
 * Configuration copy and the last seen density between calls.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ConfigChangeTracker {
    final Configuration configuration = new Configuration();

    int densityDpi;

    boolean hasConfigChanged(final Resources resources) {
        // updateFrom copies the new values into the stored configuration and returns a bit mask of
        // the fields that changed.
        int changes = configuration.updateFrom(resources.getConfiguration());

        boolean isConfigChanged = false;
        // densityDpi starts at 0, so the first call with a real density returns true and stores
        // it.
        if ((densityDpi != resources.getDisplayMetrics().densityDpi)
                || ((changes & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE
                | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0)) {

            isConfigChanged = true;
            densityDpi = resources.getDisplayMetrics().densityDpi;
        }

        return isConfigChanged;
    }

}
