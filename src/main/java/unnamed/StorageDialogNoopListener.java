/*
 * Handles a storage dialog button that does nothing, leaving the dialog's own button handling as
 * the only effect.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Fragment.Preference.ListStorageDialog;

public class StorageDialogNoopListener implements DialogInterface.OnClickListener {
    final ListStorageDialog dialog;

    public StorageDialogNoopListener(ListStorageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // do nothing here, well more clearly, do nothing!
    }
}
