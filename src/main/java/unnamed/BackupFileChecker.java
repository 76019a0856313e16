package unnamed;

import android.content.Context;

import com.google.common.collect.Iterables;
import com.sytanex.twoborange3.EnumPkg.CheckFileResult;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.io.File;

/**
 * Utility class to verify if the backup files of a package exist or not
 */
public class BackupFileChecker extends BackupHelper {

    // To check that the backup exist or not
    public static CheckFileResult checkBackupFiles(final Context context, final PackageObject packageObject) {
        // A backup exists only when list_of_files.txt is present and every record in it names a
        // file inside the package folder.
        final BackupHelper backupHelper = new BackupHelper(context, packageObject.getID());

        CheckFileResult result = CheckFileResult.no_file;

        if (new File(backupHelper.getFileListPath()).exists()) {
            final File packageFolder = new File(backupHelper.getBackupDir());
            // Iterables.all is true for an empty list, so an empty record list counts as existing.
            if (Iterables.all(DownloadRecord.load(backupHelper.getFileListPath()), new FileExistsPredicate(packageFolder))) {
                result = CheckFileResult.exists;
            } else {
                result = CheckFileResult.no_file;
            }
        }

        return result;
    }

    protected BackupFileChecker() {
        super(null, 0);
    }
}
