/*
 * Stand-in for RootTools 2.x Mount (not served by any registry): one line of /proc/mounts.
 */
package unnamed;

import java.io.File;

public class Mount {
    private final File device;
    private final File mountPoint;

    Mount(File device, File mountPoint) {
        this.device = device;
        this.mountPoint = mountPoint;
    }

    public File getDevice() {
        return device;
    }

    public File getMountPoint() {
        return mountPoint;
    }
}
