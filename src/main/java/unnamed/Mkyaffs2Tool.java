/*
 * Describes the mkyaffs2image binary as an installable component, giving the base class its name
 * and its target path under /system/bin.
 */
package unnamed;

import android.content.Context;

public class Mkyaffs2Tool extends InstallableComponent {

    public Mkyaffs2Tool(Context appContext, LogBuffer logBuffer) {
        super(appContext, logBuffer);
    }

    @Override
    protected String getName() {
        return "mkyaffs2image";
    }

    @Override
    protected String getPath() {
        return "/system/bin/mkyaffs2image";
    }
}
