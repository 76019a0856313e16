/*
 * Fetches a package's long description with a GET to /api/package/{id}/longDescription and returns
 * the body as NetworkUtils.readResponseRaw reads it, with no JSON parsing. The finally block
 * disconnects even when reading throws.
 */
package unnamed;

import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets long description for a package
 */
public class LongDescriptionRequest extends ServerRequest {

	private int	packageId;

	public LongDescriptionRequest(int packageId) {
		this.packageId = packageId;
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/package/" + packageId
				+ "/longDescription");
		return builder.open();
	}

	@Override
	protected Object processConnection(HttpURLConnection connection) throws ConnectException {
		try {
			return NetworkUtils.readResponseRaw(connection);
		} finally {
			connection.disconnect();
		}
	}
}
