/*
 * Deletes the folder at the stored path, including its content, when DELETE is pressed. The rows
 * "." and ".." are turned away first. Success is judged by whether the folder still exists
 * afterwards, and only a failure is reported with a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

import java.io.File;

/**
 * DELETE button of the delete folder dialog: deletes the long-pressed folder with its content. The
 * list follows by itself, as FolderLoader watches the folder shown.
 */
public class DeleteFolderListener implements DialogInterface.OnClickListener {
    final FileChooserActivity activity;
    private final String path;

    public DeleteFolderListener(FileChooserActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The path is fixed when the listener is built for the long-pressed row, not read again at
        // click time.
        File folder = new File(path);
        // The "." and ".." rows stand for "/" and the parent folder, never for a folder to delete.
        if (folder.getName().equals(".") || folder.getName().equals("..")) {
            return;
        }
        // The result of the call is not used. Success is judged by checking existence right after.
        BackupHelper.deleteRecursively(folder);
        // If only part of the content could be removed, the folder remains and the toast appears.
        if (folder.exists()) {
            Toast.makeText(activity, "The folder could not be deleted.", Toast.LENGTH_SHORT).show();
        }
    }
}
