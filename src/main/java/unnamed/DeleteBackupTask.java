/*
 * Deletes the backup directory at the row's path recursively on a worker thread, then posts
 * BackupDeletedEvent on the shared bus. The path is read when the task runs, so it is whatever
 * setPath stored last.
 */
package unnamed;

import java.io.File;

class DeleteBackupTask implements Runnable {
    final DeleteClickListener listener;

    DeleteBackupTask(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BackupHelper.deleteRecursively(new File(this.listener.holder.path));
		BusHolder.getBus().post(new BackupDeletedEvent());
    }
}
