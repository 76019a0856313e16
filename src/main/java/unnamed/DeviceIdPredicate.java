/*
 * Guava predicate that matches DeviceProperties entries whose id equals the device id given at
 * construction. It can be used to filter or search a device list that may contain nulls.
 */
package unnamed;

import com.google.common.base.Predicate;
import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

/**
 * Keeps the device whose id equals the stored device type. Null entries never match.
 */
class DeviceIdPredicate implements Predicate<DeviceProperties> {
    /**
     * Stored from the constructor; the matching logic does not read it.
     */
    final PartitionLayoutDownloader downloader;

    private final int deviceId;

    DeviceIdPredicate(PartitionLayoutDownloader partitionLayoutDownloader, int deviceId_) {
        downloader = partitionLayoutDownloader;
        deviceId = deviceId_;
    }

    @Override
    public boolean apply(DeviceProperties device) {
        // Delegates to matchesDevice, so the same test can be called directly without going
        // through the Guava interface.
        return matchesDevice(device);
    }

    public boolean matchesDevice(DeviceProperties device) {
        // The null check comes first to avoid a NullPointerException. For example, with deviceId
        // 12, an entry with id 12 returns true and an entry with id 7 returns false.
        return (device != null && device.getId() == deviceId);
    }
}
