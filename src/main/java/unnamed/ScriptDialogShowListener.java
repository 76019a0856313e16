/*
 * Attaches the positive and negative button listeners of the script execution dialog once it is
 * shown. The positive action depends on the parent's running flag.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Installs button listeners after the dialog is shown, when its buttons exist. A recreated dialog
 * for a running job gets the stop action rather than start.
 */
class ScriptDialogShowListener implements DialogInterface.OnShowListener {

    final ScriptExecutionDialog parent;

    ScriptDialogShowListener(ScriptExecutionDialog executionDialog) {
        this.parent = executionDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The flag is read on every show, so a dialog recreated during a run offers stop rather
        // than start.
        if (parent.running) {
            parent.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(parent.stopClickListener);
        } else {
            parent.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(parent.startClickListener);
        }
        // Setting listeners directly on the buttons replaces AlertDialog's default handler, which
        // is what would otherwise close the dialog on each press.
        parent.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(parent.hideClickListener);
    }
}
