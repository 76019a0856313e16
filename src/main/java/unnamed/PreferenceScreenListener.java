/*
 * SettingsFragment's host activity implements this to receive the inflated preference screen and
 * its XML resource id.
 */
package unnamed;

import android.preference.PreferenceScreen;

public interface PreferenceScreenListener {

    public void onPreferenceScreenLoaded(PreferenceScreen preferenceScreen, int xmlId);
}
