/*
 * Stores the signed-in account name; an absent name reads back as an empty string, which
 * isLoggedIn treats as logged out.
 */
package unnamed;

import android.content.Context;

public class GoogleCloudPreferences extends PreferencesStore {
    public GoogleCloudPreferences(Context context) {
        super(context);
    }

    public void setLogin(String account) {
        putPreference("google_login", account);
    }

    public String getLogin() {
        return loadPreference("google_login", String.class);
    }

    public boolean isLoggedIn() {
        return !getLogin().equals("");
    }
}
