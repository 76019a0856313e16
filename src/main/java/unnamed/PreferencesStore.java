/*
 * Base for the typed settings classes, all sharing the app-wide default shared preferences. Writes
 * choose a storage call from the value's runtime type, and reads choose one from the requested
 * class. For the four supported types, a missing key comes back as a fixed default rather than
 * null, and subclasses rely on that for their is-set checks.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Simple tool to save preferences.
 */
public abstract class PreferencesStore {
    private final SharedPreferences prefs;
    private final Context context;

    public PreferencesStore(Context ctx) {
        // Keeping the application context means the store holds no reference to a shorter-lived
        // context passed in.
        this.context = ctx.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected <T> T getPreference(String pref, Class<T> clazz) {
        return getTyped(pref, clazz);
    }

    protected <T> T loadPreference(String key, Class<T> clazz) {
        return getTyped(key, clazz);
    }

    protected void clearAll() {
        prefs.edit().clear().commit();
    }

    protected void putPreference(String key, Object value) {
        SharedPreferences.Editor edit = prefs.edit();
        // Null removes the key. A value that is not String, Long, Integer or Boolean writes
        // nothing, though the empty edit is still committed.
        if (value == null) {
            edit.remove(key);
        } else if (String.class.isInstance(value)) {
            edit.putString(key, String.class.cast(value));
        } else if (Long.class.isInstance(value)) {
            edit.putLong(key, Long.class.cast(value));
        } else if (Integer.class.isInstance(value)) {
            edit.putInt(key, Integer.class.cast(value));
        } else if (Boolean.class.isInstance(value)) {
            edit.putBoolean(key, Boolean.class.cast(value));
        }
        edit.commit();
    }

    /**
     * Missing keys yield "" for String, -1 for Integer, false for Boolean and -1L for Long; any
     * other class returns null.
     */
    protected <T> T getTyped(String pref, Class<T> clazz) {
        T result = null;
        if (clazz.isAssignableFrom(String.class)) {
            result = clazz.cast(prefs.getString(pref, ""));
        } else if (clazz.isAssignableFrom(Integer.class)) {
            // -1 marks a missing value
            result = clazz.cast(prefs.getInt(pref, -1));
        } else if (clazz.isAssignableFrom(Boolean.class)) {
            result = clazz.cast(prefs.getBoolean(pref, false));
        } else if (clazz.isAssignableFrom(Long.class)) {
            result = clazz.cast(prefs.getLong(pref, -1));
        }
        return result;
    }

    protected Context getContext() { return context; }
}
