package unnamed;

import com.google.gson.reflect.TypeToken;

class RateToken extends TypeToken<Rating> {
		final PackageRateRequest packageRate;

		RateToken(PackageRateRequest packageRate) {
			this.packageRate = packageRate;
		}
	}
