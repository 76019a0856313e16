/*
 * Handles "No" in the unsaved-script prompt: it writes nothing, so the edits are dropped while the
 * AlertDialog closes itself after the click.
 */
package unnamed;

import android.content.DialogInterface;

class DiscardScriptListener implements DialogInterface.OnClickListener {

    final ScriptEditorFragment fragment;

    DiscardScriptListener(ScriptEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
