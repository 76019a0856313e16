/*
 * Text watcher for the script editor. Only afterTextChanged acts: it shows the save action for the
 * fragment it was built with.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the editor's text. Any change brings the save item into the action bar; SaveLogTask
 * moves it back to the overflow once the text is written.
 */
class ScriptTextWatcher implements TextWatcher {

    final ScriptEditorFragment fragment;

    ScriptTextWatcher(ScriptEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, including single keystrokes, and always passes true; the
        // visibility is never hidden from here.
        ScriptEditorFragment.updateSaveMenuVisibility(fragment, true);
    }
}
