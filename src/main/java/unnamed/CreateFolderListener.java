/*
 * Reads the typed name when CREATE is pressed, resolves it against the picker's current folder,
 * and creates that folder if needed. On success the picker opens the folder; otherwise a short
 * toast reports the failure.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

import java.io.File;

/**
 * CREATE button of the new folder dialog: makes the folder in the current one and opens it.
 */
public class CreateFolderListener implements DialogInterface.OnClickListener {
    final FileChooserActivity activity;
    private final EditText folderName;

    public CreateFolderListener(FileChooserActivity activity, EditText folderName) {
        this.activity = activity;
        this.folderName = folderName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming makes a name of only spaces count as empty. For example, " docs " becomes
        // "docs".
        String name = folderName.getText().toString().trim();
        File folder = new File(FileChooserActivity.getCurrentPath(activity), name);
        // The empty check must come first, because new File(current, "") resolves to the current
        // folder, which isDirectory() accepts. An existing folder of the same name is opened
        // rather than recreated. Since mkdirs() creates missing parents, a name such as "a/b"
        // creates both levels.
        if (!TextUtils.isEmpty(name) && (folder.isDirectory() || folder.mkdirs())) {
            activity.navigateTo(folder);
        } else {
            // This is also reached when a plain file already has that name, because isDirectory()
            // is false and mkdirs() fails.
            Toast.makeText(activity, "The folder could not be created.", Toast.LENGTH_SHORT).show();
        }
    }
}
