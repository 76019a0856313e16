/*
 * Sends a rating for a package: the constructor stores the rate as a Rating in requestBody, and
 * openConnection posts the payload it is given to /api/package/{id}/rate.
 */
package unnamed;

import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Posts a rate for a package
 */
public class PackageRatePostRequest extends ServerRequest {

	private int	packageId;

	public PackageRatePostRequest(int rate, int packageId) {
		this.packageId = packageId;
		this.requestBody = new Rating(rate);
	}

	@Override
	public HttpURLConnection openConnection(String payLoad) throws ConnectException {
		return new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/package/" + packageId + "/rate").post(payLoad);
	}

}
