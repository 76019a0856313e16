/*
 * Fetches a package's thumbnail list with a GET to /api/package/{id}/thumbnails; StringListRequest
 * turns the JSON reply into a list of strings.
 */
package unnamed;

import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets a number of thumbnails for a package
 */
public class ThumbnailsRequest extends StringListRequest {

	public ThumbnailsRequest(int packageId) {
		super(packageId);
	}
	
	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/package/" + packageId
				+ "/thumbnails");
		return builder.open();
	}
}
