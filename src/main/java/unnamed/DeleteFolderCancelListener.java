/*
 * Handles the Cancel button of the delete-folder dialog with an empty onClick. The activity
 * reference is only stored, so the chosen folder is left untouched.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

/**
 * Cancel button of the delete folder dialog; the dialog closes by itself and nothing else happens.
 */
public class DeleteFolderCancelListener implements DialogInterface.OnClickListener {
    final FileChooserActivity activity;

    public DeleteFolderCancelListener(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
