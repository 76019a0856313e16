/*
 * Reacts to a model choice: it shows the entry's display name in the dialog and enables CONTINUE
 * only when a position above 0 is chosen.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ModelSelectedListener implements AdapterView.OnItemSelectedListener {

    final DeviceDetectionTask detector;
    private final DeviceSelector deviceSelector;
    private final TextView technicalNameView;

    ModelSelectedListener(DeviceDetectionTask detector, DeviceSelector deviceSelector, TextView technicalNameView) {
        this.detector = detector;
        this.deviceSelector = deviceSelector;
        this.technicalNameView = technicalNameView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder; for example, position 3 shows getDisplayName(3), while
        // position 0 shows "no selection".
        String technicalName = 0 == position ? "no selection" : deviceSelector.getDisplayName(position);
        technicalNameView.setText(technicalName + ")");
        // The button update is skipped while no dialog is stored on the task yet.
        if (detector.dialog != null) {
            DeviceDetectionTask.setConfirmEnabledStatic(detector, 0 < position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
