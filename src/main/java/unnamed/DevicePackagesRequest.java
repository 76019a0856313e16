/*
 * Fetches one page of packages compatible with this device as a GET to /api/device/packages. The
 * page number and size become max and offset query parameters, category and filter are appended
 * only when set, and JsonRequest parses the reply into ArrayList<PackageObject> through
 * PackageListToken.
 */
package unnamed;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets list of packages compatible with device
 */
public class DevicePackagesRequest extends JsonRequest {

	private int		pageSize;
	private int		page;
	private String	category;
	private String	filter;

	public DevicePackagesRequest(int pageSize, int page, String category, String filter) {
		this.pageSize = pageSize;
		this.page = page;
		this.category = category;
		this.filter = filter;
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		// Example: page 2 with pageSize 20 gives offset 40, so the server returns items 40 to 59.
		int offset = page * pageSize; // low level offset, not page index

		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/device/packages");
		builder.addParam("max", String.valueOf(pageSize));
		builder.addParam("offset", String.valueOf(offset));

		// Null leaves the parameter out entirely rather than sending an empty value; the same
		// holds for filter below.
		if (category != null) {
			builder.addParam("category", category);
		}

		if (filter != null) {
			builder.addParam("filter", filter);
		}

		return builder.open();
	}

	@Override
	protected Type getResponseType() {
		return new PackageListToken(this).getType();
	}
}
