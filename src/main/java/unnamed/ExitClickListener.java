/*
 * Dialog button handler that finishes whichever activity the detection task holds at click time;
 * the no-internet dialog uses it for EXIT.
 */
package unnamed;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

    final DeviceDetectionTask detector;

    ExitClickListener(DeviceDetectionTask detector) {
        this.detector = detector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        detector.activity.finish();
    }
}
