/*
 * Handles "See ALL models" in the auto-detected dialog: it closes that dialog and shows the
 * full-list dialog in its place.
 */
package unnamed;

import android.content.DialogInterface;

class ShowAllModelsListener implements DialogInterface.OnClickListener {

    final DeviceDetectionTask detector;

    ShowAllModelsListener(DeviceDetectionTask detector) {
        this.detector = detector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The field is replaced before showDialog, because showDialog and setConfirmEnabled both
        // act on it.
        detector.dialog = detector.buildCompleteListDialog().create();
        detector.showDialog();
    }
}
