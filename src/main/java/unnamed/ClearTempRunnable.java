/*
 * Background task that deletes the whole backup storage root recursively and then empties the
 * package database, using the ClearTemp activity for context.
 */
package unnamed;

import com.sytanex.twoborange3.System.ClearTemp;

import java.io.File;

public class ClearTempRunnable implements Runnable {

    final ClearTemp activity;

    public ClearTempRunnable(ClearTemp activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // We delete all stored files
        BackupHelper.deleteRecursively(new File(BackupPaths.getStorageRoot(activity.getApplicationContext())));

        PackageDatabase.getInstance(activity).deleteAllPackages();
    }
}
