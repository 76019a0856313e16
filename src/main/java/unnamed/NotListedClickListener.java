/*
 * Handles NOT LISTED in the full-list dialog by saving a default-constructed DeviceProperties, the
 * same call onPostExecute makes for devices with mtdblock1.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

class NotListedClickListener implements DialogInterface.OnClickListener {

    final DeviceDetectionTask detector;

    NotListedClickListener(DeviceDetectionTask detector) {
        this.detector = detector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        detector.saveDevice(new DeviceProperties());
    }
}
