package unnamed;

import android.content.DialogInterface;

/**
 * Installs button listeners after the dialog is shown, when its buttons exist. A recreated dialog
 * for a running job gets the stop action rather than start.
 */
class DialogShowListener2 implements DialogInterface.OnShowListener {

    final ScriptExecutionDialog parent;

    DialogShowListener2(ScriptExecutionDialog executionDialog) {
        this.parent = executionDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (parent.running) {
            parent.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(parent.stopClickListener);
        } else {
            parent.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(parent.startClickListener);
        }
        parent.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(parent.hideClickListener);
    }
}
