/*
 * Stores how many backups to keep and whether old backups are deleted before or after a new one.
 */
package unnamed;

import android.content.Context;

public class BackupRetentionPreferences extends PreferencesStore {

    public BackupRetentionPreferences(Context context) {
        super(context);
    }

    public void setKeepQuantity(int quantity) {
        putPreference("keep backup quantity", quantity);
    }

    public int getKeepQuantity() {
        return loadPreference("keep backup quantity", Integer.class);
    }

    /**
     * A missing quantity reads back as -1, so any stored value of zero or more counts as set.
     */
    public boolean hasKeepQuantity() {
        return getKeepQuantity() > -1;
    }

    public void setDeleteOldBeforeAfter(boolean delete) {
        putPreference("backup_delete_old_before_after", delete);
    }

    public boolean isDeleteOldBeforeAfter() {
        return loadPreference("backup_delete_old_before_after", Boolean.class);
    }
}
