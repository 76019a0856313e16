package unnamed;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Holds a package object
 */
public class PackageHolder {

	private PackageObject packageObject;

	public PackageHolder(PackageObject packageObject) {
		this.packageObject = packageObject;
	}

	public PackageObject getPackageObject() {
		return packageObject;
	}
}
