/*
 * Cancel button of the system-app uninstall dialog; it cancels the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class UninstallCancelListener implements DialogInterface.OnClickListener {
    final UninstallClickListener owner;
    UninstallCancelListener(UninstallClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
