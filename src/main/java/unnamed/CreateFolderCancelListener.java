/*
 * Handles the Cancel button of the new-folder dialog with an empty onClick. The activity reference
 * is only stored, so a press leaves the folder picker exactly as it was.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

/**
 * Cancel button of the new folder dialog; the dialog closes by itself and nothing else happens.
 */
public class CreateFolderCancelListener implements DialogInterface.OnClickListener {
    final FileChooserActivity activity;

    public CreateFolderCancelListener(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
