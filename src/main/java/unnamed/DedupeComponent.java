/*
 * Describes the dedupe binary as an installable component at a fixed location under /system/bin.
 */
package unnamed;

import android.content.Context;

public class DedupeComponent extends InstallableComponent {
	public DedupeComponent(Context context_, LogBuffer logger_) {
		super(context_, logger_);
	}

	@Override
	protected String getName() {
		return "dedupe";
	}

	@Override
	protected String getPath() {
		return "/system/bin/dedupe";
	}
}
