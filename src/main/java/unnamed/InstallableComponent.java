/*
 * Base for binaries that can be detected and removed. A subclass supplies the name used in log
 * lines and the file path, and existence is cached.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class InstallableComponent {
	private Context context;
	private LogBuffer logger;
	/**
	 * null means not yet checked; otherwise it holds the last existence result.
	 */
	private Boolean installed;

	public InstallableComponent(Context context_, LogBuffer logger_) {
		context = context_.getApplicationContext();
		logger  = logger_;
	}

	public boolean isInstalled() {
		// Existence is checked once and cached until remove() clears the cache.
		if(installed == null) {
			installed = new File(getPath()).exists();
		}

		// Logs the status on every call, cached or not.
		logger.log(getName() + " is " + (installed ? " " : " not ") +  "installed.");

		return installed;
	}

	public void remove() {
		logger.log("Removing " + getPath() + "...\n\n");
		BackupHelper.deleteWithRoot(context, getPath());
		// Resetting the cache makes the next isInstalled call recheck the disk after the deletion.
		installed = null;
	}

	protected abstract String getName();
	protected abstract String getPath();

	protected Context getContext() {
		return context;
	}

}
