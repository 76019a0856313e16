/*
 * Hide button listener: passes the click to the dialog's onHide, which dismisses it and posts a
 * BackupDeletedEvent.
 */
package unnamed;

import android.view.View;

class ScriptHideListener implements View.OnClickListener {

    final ScriptExecutionDialog fragment;

    ScriptHideListener(ScriptExecutionDialog executionDialog) {
        this.fragment = executionDialog;
    }

    @Override
    public void onClick(View v) {
        fragment.onHide();
    }
}
