/*
 * Stores the Dropbox access key and secret and rebuilds them into a token pair for the client
 * library. BackupPreferences uses hasCredentials to decide whether this target is configured.
 */
package unnamed;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;

public class DropboxPreferences extends PreferencesStore {

    public DropboxPreferences(Context context) {
        super(context);
    }

    public void saveCredentials(String access_key, String access_secret) {
        putPreference("dropbox_login", access_key);
        putPreference("dropbox_password", access_secret);
    }

    public AccessTokenPair getAccessTokenPair() {
        String access_key = loadPreference("dropbox_login", String.class);
        String access_secret = loadPreference("dropbox_password", String.class);

        // Missing keys read back as empty strings, so the result is null unless both parts are
        // non-empty.
        if (!access_key.equals("") && !access_secret.equals("")) {
            return new AccessTokenPair(access_key, access_secret);
        }

        return null;
    }

    public boolean hasCredentials() {
        return getAccessTokenPair() != null;
    }
}
