package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button; the dialog dismisses itself, so nothing else is needed.
 */
class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //no need to do anything
    }
}
