/*
 * Follows the retention seek bar. Each progress change is converted to a quantity by BackupKeeper,
 * stored back on the keeper, and shown in the value view.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.sytanex.twoborange3.Fragment.Preference.BackupKeeper;

public class BackupKeeperSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BackupKeeper keeper;
    private final TextView valueView;

    public BackupKeeperSeekListener(BackupKeeper keeper, final TextView valueView) {
        this.keeper = keeper;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, final boolean fromUser) {
        // fromUser is not checked, so programmatic progress changes also update the keeper, for
        // example when the bar's starting position is set.
        BackupKeeper.setQuantity(keeper, BackupKeeper.progressToQuantity(keeper, progress));
        BackupKeeper.showQuantity(keeper, valueView, BackupKeeper.getQuantity(keeper));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
