/*
 * Closes the backup schedule dialog without changing the stored schedule or any alarm when its
 * cancel button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Fragment.Preference.BackupScheduler;

public class BackupSchedulerCancelListener implements DialogInterface.OnClickListener {
    final BackupScheduler scheduler;

    public BackupSchedulerCancelListener(BackupScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
