/*
 * Opens the storage selection screen from the storage dialog by starting an activity for the app's
 * custom STORAGE_SELECTION action with the dialog's context.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytanex.twoborange3.Fragment.Preference.ListStorageDialog;

public class StorageDialogOpenListener implements DialogInterface.OnClickListener {
    final ListStorageDialog dialog;

    public StorageDialogOpenListener(ListStorageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        final Intent explorer = new Intent("com.sytanex.twoborange3.STORAGE_SELECTION");
        // startActivity throws ActivityNotFoundException if no activity handles that action.
        ListStorageDialog.getDialogContext(dialog).startActivity(explorer);
    }
}
