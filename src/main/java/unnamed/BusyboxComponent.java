/*
 * Describes the busybox binary as an installable component whose location comes from the path
 * helper for this context.
 */
package unnamed;

import android.content.Context;

public class BusyboxComponent extends InstallableComponent {
	public BusyboxComponent(Context context_, LogBuffer logger_) {
		super(context_, logger_);
	}

	@Override
	protected String getName() {
		return "busybox";
	}

	@Override
	protected String getPath() {
		return BackupPaths.getBusyboxPath(getContext());
	}
}
