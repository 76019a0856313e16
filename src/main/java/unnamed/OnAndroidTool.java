/*
 * Describes the onandroid binary as an installable component, giving the base class its name and
 * its target path under /system/bin.
 */
package unnamed;

import android.content.Context;

public class OnAndroidTool extends InstallableComponent {

    public OnAndroidTool(Context appContext, LogBuffer logBuffer) {
        super(appContext, logBuffer);
    }

    @Override
    protected String getName() {
        return "onandroid";
    }

    @Override
    protected String getPath() {
        return "/system/bin/onandroid";
    }
}
