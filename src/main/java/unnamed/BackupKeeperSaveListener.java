/*
 * Saves the retention choice when the dialog's save button is pressed: the quantity held on the
 * BackupKeeper and the checkbox state are written to the settings, then the dialog closes.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.sytanex.twoborange3.Fragment.Preference.BackupKeeper;

public class BackupKeeperSaveListener implements DialogInterface.OnClickListener {
    final BackupKeeper keeper;
    private final CheckBox checkBox;
    private final BackupRetentionPreferences settings;

    public BackupKeeperSaveListener(BackupKeeper keeper, final BackupRetentionPreferences settings, final CheckBox checkBox) {
        this.keeper = keeper;
        this.settings = settings;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Reads the quantity that BackupKeeperSeekListener last wrote to the keeper, so the saved
        // value is whatever the bar showed at the moment of the click.
        settings.setKeepQuantity(BackupKeeper.getQuantity(keeper));
        settings.setDeleteOldBeforeAfter(checkBox.isChecked());
        dialog.dismiss();
    }
}
