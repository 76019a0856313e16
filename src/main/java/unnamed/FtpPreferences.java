/*
 * Stores FTP connection settings. saveSettings writes them together after normalising the path,
 * and isConfigured is the check BackupPreferences uses for this target.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class FtpPreferences extends PreferencesStore {
    public FtpPreferences(Context context) {
        super(context);
    }

    public void saveSettings(String login, String password, boolean anonymous, String address, int port, String path, boolean passiveConnection) {
        // A non-empty path gets a leading and a trailing slash, so "backups" becomes "/backups/".
        // A null path removes the stored key, which later reads back as an empty string.
        if (!TextUtils.isEmpty(path)) {
            if (path.charAt(0) != '/') {
                path = "/" + path;
            }
            if (path.charAt(path.length()-1) != '/') {
                path += "/";
            }
        }

        // Each putPreference commits separately, so the settings are written key by key rather
        // than in one change.
        putPreference("ftp_login", login);
        putPreference("ftp_password", password);
        putPreference("ftp_address", address);
        putPreference("ftp_port", port);
        putPreference("ftp_path", path);
        putPreference("ftp_anonymous", anonymous);
        putPreference("ftp_passive_connection", passiveConnection);
    }

    public String getLogin() {
        return loadPreference("ftp_login", String.class);
    }

    public String getPassword() {
        return loadPreference("ftp_password", String.class);
    }

    public boolean isAnonymous() {
        return loadPreference("ftp_anonymous", Boolean.class);
    }

    public String getAddress() {
        return loadPreference("ftp_address", String.class);
    }

    public int getPort() {
        return loadPreference("ftp_port", Integer.class);
    }

    public String getPath() {
        return loadPreference("ftp_path", String.class).trim();
    }

    /**
     * Needs a non-empty address and a stored port; an unset port reads back as -1.
     */
    public boolean isConfigured() {
        return (!TextUtils.isEmpty(getAddress()) && getPort() != -1);
    }

    public Boolean isPassiveConnection(){
        return loadPreference("ftp_passive_connection", Boolean.class);
    }
}
