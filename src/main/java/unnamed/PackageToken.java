/*
 * Captures PackageObject as a runtime Type so Gson can parse a single package; the stored request
 * is not read here.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

class PackageToken extends TypeToken<PackageObject> {
		final PackageByIdRequest packageByIdRequest;

		PackageToken(PackageByIdRequest packageByIdRequest) {
			this.packageByIdRequest = packageByIdRequest;
		}
	}
