/*
 * Saves a new backup schedule. The picker's hour and minute are copied onto the BackupScheduler,
 * whose interval the seek listener has already set. The three values are then persisted and an
 * alarm is scheduled with them.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.TimePicker;

import com.sytanex.twoborange3.Fragment.Preference.BackupScheduler;

public class BackupSchedulerSaveListener implements DialogInterface.OnClickListener {
    final BackupScheduler scheduler;
    private final TimePicker picker;
    private final SchedulerPreferences settings;

    public BackupSchedulerSaveListener(BackupScheduler scheduler, final TimePicker picker, SchedulerPreferences settings) {
        this.scheduler = scheduler;
        this.picker = picker;
        this.settings = settings;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // TimePicker reports the hour in 24-hour form (0–23), whichever display mode the picker
        // uses.
        BackupScheduler.setHour(scheduler, picker.getCurrentHour());
        BackupScheduler.setMinute(scheduler, picker.getCurrentMinute());
        // The values are read back from the scheduler rather than from the picker, so the settings
        // and the alarm receive the same numbers.
        settings.setSchedule(BackupScheduler.getInterval(scheduler), BackupScheduler.getHour(scheduler), BackupScheduler.getMinute(scheduler));
        BackupScheduler.scheduleAlarm(BackupScheduler.getSchedulerContext(scheduler), BackupScheduler.getInterval(scheduler), BackupScheduler.getHour(scheduler), BackupScheduler.getMinute(scheduler), false);
        dialog.dismiss();
    }
}
