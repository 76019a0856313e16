/*
 * Saves the storage location chosen in the dialog's spinner. The selected position indexes the
 * files array, whose entries must line up with the spinner's items. A BackupDeletedEvent is then
 * posted on the bus for delivery on the main thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.sytanex.twoborange3.Fragment.Preference.ListStorageDialog;

import java.io.File;

public class StorageDialogSelectListener implements DialogInterface.OnClickListener {
    final ListStorageDialog dialog;
    private final Spinner spinner;
    private final BackupOptions storagePrefs;
    private final File[] files;

    public StorageDialogSelectListener(ListStorageDialog dialog, Spinner spinner,
                                       final BackupOptions storagePrefs, final File[] files) {
        this.dialog = dialog;
        this.spinner = spinner;
        this.storagePrefs = storagePrefs;
        this.files = files;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // No selection (no storage listed) gives an invalid position: nothing is stored then.
        final int pos = spinner.getSelectedItemPosition();
        if (pos == Spinner.INVALID_POSITION) {
            return;
        }
        // Example: selection 1 stores the absolute path of files[1]. A position past the end of
        // the array throws ArrayIndexOutOfBoundsException.
        storagePrefs.setStoragePath(files[pos].getAbsolutePath());
        BusHolder.getBus().postToMain(new BackupDeletedEvent());
    }
}
