/*
 * Handles "Yes" in the unsaved-script prompt by writing the path and text captured when the dialog
 * was built, so later changes to the fragment's fields do not alter what is saved.
 */
package unnamed;

import android.content.DialogInterface;

class SaveScriptListener implements DialogInterface.OnClickListener {

    final ScriptEditorFragment fragment;
    private final String path;
    private final String content;

    SaveScriptListener(ScriptEditorFragment fragment, String path, String content) {
        this.fragment = fragment;
        this.path = path;
        this.content = content;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackupHelper.writeFileAsync(path, content, false);
    }
}
