/*
 * Answers one-time questions, such as first backup or first run of this app version, through a
 * boolean flag that is set on the first check. resetFlags clears the whole shared store.
 */
package unnamed;

import android.content.Context;

public class FirstRunPreferences extends PreferencesStore {

    public FirstRunPreferences(Context ctx) {
        super(ctx);
    }

    public boolean isFirstBackup() {
        return checkAndMarkFlag("the first backup");
    }

    public void resetFlags() {
        clearAll();
    }

    public boolean isUpdatedToCurrentVersion() {
        return checkAndMarkFlag("updated to version " + DeviceInfo.getAppVersionCode(getContext()));
    }

    /**
     * True only on the first call for a key: that call reads false, stores true and returns true.
     */
    private boolean checkAndMarkFlag(String key) {
        boolean marked = loadPreference(key, Boolean.class);
        if (!marked) {
            putPreference(key, true);
        }
        return !marked;
    }
}
