/*
 * Writes the editor's text to its file in the background, then confirms with a toast and moves the
 * save item back into the overflow menu.
 */
package unnamed;

import android.os.AsyncTask;

import com.sytanex.twoborange3.Activities.Main.Singleton;

class SaveLogTask extends AsyncTask<Void, Void, Void> {

    final ScriptEditorFragment fragment;

    SaveLogTask(ScriptEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveInBackground(params);
    }

    protected Void saveInBackground(Void... params) {
        // Writes the content field that saveLog set just before execute, so the file gets the text
        // as it was at that moment.
        BackupHelper.writeFile(fragment.path, fragment.content, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        onSaveComplete(param);
    }

    protected void onSaveComplete(Void param) {
        // The screen may be gone by now, so the toast goes through the application.
        AlertDialogHelper.makeText(Singleton.getAppContext(), "Text saved.", AlertStyles.CONFIRM).show();
        // With the text saved, the save item no longer needs a place in the action bar.
        ScriptEditorFragment.updateSaveMenuVisibility(fragment, false);
    }
}
