/*
 * Reads and writes archive options in the shared preference store: zipping, splitting, the
 * password and the compression level.
 */
package unnamed;

import android.content.Context;

public class CompressionPreferences extends PreferencesStore {
    public CompressionPreferences(Context ctx) {
        super(ctx);
    }

    public boolean isZipEnabled() {
        return loadPreference("backup_zip", Boolean.class);
    }

    public boolean isSplitZip() { return loadPreference("backup_split_zip", Boolean.class); }

    public void setSplitZip(boolean split) {
        putPreference("backup_split_zip", split);
    }

    public String getZipPassword() {
        return loadPreference("zip_password",String.class);
    }

    public void setCompressionLevel(int level) {
        putPreference("backup_compressor",level);
    }

    public int getCompressionLevel() {
        // An unset level reads back as -1 and becomes 1; any stored value, 0 included, is returned
        // as is.
        int result = loadPreference("backup_compressor", Integer.class);
        return result == -1 ? 1 : result; // 1 is the default level
    }
}
