/*
 * Close button of the change log dialog; it only dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class ChangeLogDismissListener implements DialogInterface.OnClickListener {
    final ChangeLogDialog owner;

    ChangeLogDismissListener(ChangeLogDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
