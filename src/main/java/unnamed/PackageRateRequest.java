/*
 * Reads a package's rating with a GET to /api/package/{id}/rate, the same path
 * PackageRatePostRequest posts to, and JsonRequest parses the reply into a Rating through
 * RateToken. The package object only supplies its ID, read when the connection is opened.
 */
package unnamed;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets the rate
 */
public class PackageRateRequest extends JsonRequest {

	private PackageObject	packageObject;

	public PackageRateRequest(PackageObject packageObject) {
		this.packageObject = packageObject;
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/package/"
				+ packageObject.getID() + "/rate");
		return builder.open();
	}

	@Override
	protected Type getResponseType() {
		return new RateToken(this).getType();
	}
}
