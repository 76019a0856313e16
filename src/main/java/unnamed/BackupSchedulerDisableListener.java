/*
 * Turns scheduled backups off. The stored interval, hour and minute are all overwritten with -1,
 * and the pending alarm is cancelled before the dialog closes.
 */
package unnamed;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;

import com.sytanex.twoborange3.Fragment.Preference.BackupScheduler;

public class BackupSchedulerDisableListener implements DialogInterface.OnClickListener {
    final BackupScheduler scheduler;
    private final SchedulerPreferences settings;

    public BackupSchedulerDisableListener(BackupScheduler scheduler, SchedulerPreferences settings) {
        this.scheduler = scheduler;
        this.settings = settings;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        settings.setSchedule(-1, -1, -1);
        AlarmManager am = (AlarmManager) BackupScheduler.getSchedulerContext(scheduler).getSystemService(Context.ALARM_SERVICE);
        // AlarmManager only cancels an alarm registered with a matching intent, so getAlarmIntent
        // has to build it the same way it was built when the alarm was scheduled.
        am.cancel(BackupScheduler.getAlarmIntent(BackupScheduler.getSchedulerContext(scheduler)));
        dialog.dismiss();
    }
}
