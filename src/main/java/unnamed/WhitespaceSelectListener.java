/*
 * Dialog click handler that ignores which button fired and hands the chooser's current folder to
 * FileChooserActivity.forwardSelection, so the folder is kept even though its path holds a
 * whitespace.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

import java.io.File;

/**
 * SELECT button of the warning about a path with a whitespace: keeps the current folder anyway.
 */
public class WhitespaceSelectListener implements DialogInterface.OnClickListener {
    final FileChooserActivity activity;

    public WhitespaceSelectListener(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileChooserActivity.forwardSelection(activity, new File(FileChooserActivity.getCurrentPath(activity)));
    }
}
