/*
 * Handles CONTINUE in the device dialog: it saves the chosen device, stores the backup type picked
 * in the spinner, then unlocks the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.sytanex.twoborange3.R;

class ContinueClickListener implements DialogInterface.OnClickListener {

    final DeviceDetectionTask detector;
    private final DeviceSelector deviceSelector;
    private final Spinner backupSpinner;

    ContinueClickListener(DeviceDetectionTask detector, DeviceSelector deviceSelector, Spinner backupSpinner) {
        this.detector = detector;
        this.deviceSelector = deviceSelector;
        this.backupSpinner = backupSpinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceDetectionTask.saveDeviceStatic(detector, deviceSelector.getSelectedDevice());
        // The spinner position indexes this array, so both must list their entries in the same
        // order; for example, position 2 stores the third value.
        String[] backupValues = detector.activity.getResources().getStringArray(R.array.BackupValues);
        int selected = backupSpinner.getSelectedItemPosition();
        detector.options.setBackupValue(backupValues[selected]);

        ActivityLocker.lockActivity(detector.activity, false);
    }
}
