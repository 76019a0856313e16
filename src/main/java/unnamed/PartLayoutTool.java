/*
 * Installable component for the per-device partition layout file, whose name ends with the stored
 * nandroid name.
 */
package unnamed;

import android.content.Context;

public class PartLayoutTool extends InstallableComponent {
    private String deviceCode;

    private String layoutFileName;

    public PartLayoutTool(Context appContext, LogBuffer logBuffer) {
        super(appContext, logBuffer);
        this.deviceCode = new DevicePreferences(getContext()).getNandroidName();
        // The name is read once here; for a nandroid name xyz the file name is
        // partlayout4nandroid.xyz.
        layoutFileName = "partlayout4nandroid." + deviceCode;
    }

    @Override
    protected String getName() {
        return layoutFileName;
    }

    @Override
    protected String getPath() {
        return "/system/partlayout4nandroid";
    }

    @Override
    public boolean isInstalled() {
        // Counts as installed whenever the device is not marked as needing the patch, whether or
        // not the file exists.
        return !new DevicePreferences(getContext()).needsPatch() || super.isInstalled();
    }
}
