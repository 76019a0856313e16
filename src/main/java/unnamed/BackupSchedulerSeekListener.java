/*
 * Follows the schedule interval seek bar. Each progress value is converted to an interval by
 * BackupScheduler, stored on the scheduler for the save listener to read, and shown as text in the
 * value view.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.sytanex.twoborange3.Fragment.Preference.BackupScheduler;

public class BackupSchedulerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BackupScheduler scheduler;
    private final TextView valueView;

    public BackupSchedulerSeekListener(BackupScheduler scheduler, final TextView valueView) {
        this.scheduler = scheduler;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, final boolean fromUser) {
        // fromUser is not checked, so setting the bar's progress from code also changes the stored
        // interval.
        BackupScheduler.setInterval(scheduler, BackupScheduler.progressToInterval(scheduler, progress));
        valueView.setText(BackupScheduler.intervalToText(scheduler, BackupScheduler.getInterval(scheduler)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
