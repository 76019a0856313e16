/*
 * Immutable event that carries the package that changed, so that subscribers can redraw or replace
 * that package.
 */
package unnamed;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Posted on the bus when a package changed (downloaded, installed or removed)
 */
public class PackageChangedEvent {

	private PackageObject packageObject;

	public PackageChangedEvent(PackageObject packageObject) {
		this.packageObject = packageObject;
	}

	public PackageObject getPackageObject() {
		return packageObject;
	}
}
