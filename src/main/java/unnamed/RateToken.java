/*
 * Captures Rating as a runtime Type so Gson can parse the reply of PackageRateRequest.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class RateToken extends TypeToken<Rating> {
		final PackageRateRequest packageRateRequest;

		RateToken(PackageRateRequest packageRateRequest) {
			this.packageRateRequest = packageRateRequest;
		}
	}
