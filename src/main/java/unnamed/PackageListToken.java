/*
 * Captures ArrayList<PackageObject> as a runtime Type so Gson can parse a page of packages for
 * DevicePackagesRequest; the stored request is not read here.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.util.ArrayList;

class PackageListToken extends TypeToken<ArrayList<PackageObject>> {
		final DevicePackagesRequest devicePackagesRequest;

		PackageListToken(DevicePackagesRequest devicePackagesRequest) {
			this.devicePackagesRequest = devicePackagesRequest;
		}
	}
