/*
 * "No" button of the restore-app dialog; it only dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class RestoreDeclineListener implements DialogInterface.OnClickListener {
    final RestoreClickListener owner;

    RestoreDeclineListener(RestoreClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
