/*
 * Reads the text of the file at the fragment's path off the main thread and returns it;
 * ScriptEditorFragment.onCreate blocks on that result.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;

class LoadScriptTask extends AsyncTask<String, Void, String> {

    final ScriptEditorFragment fragment;

    @Override
    protected String doInBackground(String[] params) {
        return loadInBackground(params);
    }

    LoadScriptTask(ScriptEditorFragment fragment) {
        this.fragment = fragment;
    }

    protected String loadInBackground(String... params) {
        // The file path comes from the fragment's path field, not from the execute arguments.
        return BackupHelper.readFileText(new File(fragment.path));
    }
}
