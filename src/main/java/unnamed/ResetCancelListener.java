/*
 * Cancels the reset dialog when its negative button is pressed. The stored fragment is not read,
 * so no preference is touched.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Negative button of the reset dialog. It cancels the dialog and leaves preferences unchanged.
 */
class ResetCancelListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    ResetCancelListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() rather than dismiss() also triggers any cancel listener set on the dialog.
        dialog.cancel();
    }
}
