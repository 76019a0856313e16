/*
 * Describes the deltaexe1 binary as an installable component, giving the base class its name and
 * its target path under /system/bin.
 */
package unnamed;

import android.content.Context;

public class DeltaExe1Tool extends InstallableComponent {
    public DeltaExe1Tool(Context appContext, LogBuffer logBuffer) {
        super(appContext, logBuffer);
    }

    @Override
    protected String getName() {
        return "deltaexe1";
    }

    @Override
    protected String getPath() {
        return "/system/bin/deltaexe1";
    }
}
