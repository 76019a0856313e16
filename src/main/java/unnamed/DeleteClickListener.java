/*
 * Delete button handler; each click starts a new thread running DeleteBackupTask, so the file
 * deletion runs off the UI thread.
 */
package unnamed;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final BackupRowHolder holder;

    DeleteClickListener(BackupRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        new Thread(new DeleteBackupTask(this)).start();
    }
}
