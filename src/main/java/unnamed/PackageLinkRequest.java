/*
 * Fetches the download links of a package with a GET to /api/package/{id}/download; JsonRequest
 * parses the reply into a LinkArray through LinkArrayToken.
 */
package unnamed;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets a list of links to download a package
 */
public class PackageLinkRequest extends JsonRequest {

	protected int packageId;

	public PackageLinkRequest(int packageId) {
		this.packageId = packageId;
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/package/" + packageId
				+ "/download");
		return builder.open();
	}

	@Override
	protected Type getResponseType() {
		return new LinkArrayToken(this).getType();
	}
}
