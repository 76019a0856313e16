/*
 * Runnable that saveDevice starts on its own thread. It writes the device's partition layout text
 * to the path from BackupPaths when there is one, then starts GCM registration.
 */
package unnamed;

import android.text.TextUtils;

import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

class PartitionLayoutApplier implements Runnable {

    final DeviceDetectionTask detector;
    private final DeviceProperties deviceProperties;

    PartitionLayoutApplier(DeviceDetectionTask detector, DeviceProperties deviceProperties) {
        this.detector = detector;
        this.deviceProperties = deviceProperties;
    }

    @Override
    public void run() {
        String patch = deviceProperties.getPartitionLayout();
        // TextUtils.isEmpty covers both null and "", so either skips the write; registration below
        // runs either way.
        if (!TextUtils.isEmpty(patch)) {
            BackupHelper.writeFileAsync(BackupPaths.getPartitionLayoutPath(detector.activity), patch, false);
        }

        new GcmRegistrationManager(detector.appContext).register();
    }
}
