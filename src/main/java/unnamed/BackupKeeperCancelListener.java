/*
 * Closes the backup retention dialog without saving anything when its cancel button is pressed,
 * leaving the stored quantity unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Fragment.Preference.BackupKeeper;

public class BackupKeeperCancelListener implements DialogInterface.OnClickListener {
    final BackupKeeper keeper;

    public BackupKeeperCancelListener(BackupKeeper keeper) {
        this.keeper = keeper;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
