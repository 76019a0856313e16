package unnamed;

import com.sytanex.twoborange3.System.ClearTemp;

import java.io.File;

public class ClearTempRunnable implements Runnable {

    final ClearTemp temp;

    public ClearTempRunnable(ClearTemp temp) {
        this.temp = temp;
    }

    /**
     * Deletes the whole storage root, then every package record, on the calling thread.
     */
    @Override
    public void run() {
        // We delete all stored files
        BackupHelper.deleteRecursively(new File(BackupPaths.getStorageRoot(temp.getApplicationContext())));

        PackageDatabase.getInstance(temp).deleteAllPackages();
    }
}
