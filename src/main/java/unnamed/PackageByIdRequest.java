/*
 * JSON request for one package. It sends packageId as a parameter to the server's
 * /api/device/packages endpoint, and the reply is parsed with the type supplied by PackageToken.
 */
package unnamed;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets a single package by its id
 */
public class PackageByIdRequest extends JsonRequest {

	private int	packageId;

	public PackageByIdRequest(int packageId) {
		this.packageId = packageId;
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		// The server address is taken from NetworkUtils on each request rather than fixed in this
		// class.
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/device/packages");
		// The id is sent as its decimal text; for example, 42 becomes "42".
		builder.addParam("packageId", String.valueOf(packageId));
		return builder.open();
	}

	@Override
	protected Type getResponseType() {
		// The reply's type comes from a PackageToken built around this request, and the
		// JsonRequest base class uses that type to parse the reply.
		return new PackageToken(this).getType();
	}
}
