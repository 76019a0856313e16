/*
 * Writes one package on the thread that savePackage starts, then clears busy and wakes any threads
 * waiting in loadAllPackages.
 */
package unnamed;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

class PackageSaveTask implements Runnable {
    final PackageDatabase helper;
    private final PackageObject packageObject;

    PackageSaveTask(final PackageDatabase databaseHelper, final PackageObject pkg) {
        helper = databaseHelper;
        packageObject = pkg;
    }

    @Override
    public void run() {
        helper.lock.lock();
        try {
            PackageDatabase.packageDao.createOrUpdate(packageObject);
        } finally {
            // In finally, so a failed write still clears the flag and releases the waiters.
            helper.busy = false;
            helper.condition.signalAll();
            helper.lock.unlock();
        }
    }
}
