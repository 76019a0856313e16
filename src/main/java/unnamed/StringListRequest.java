/*
 * Base for requests whose JSON reply is a list of strings about one package: subclasses only open
 * the connection using packageId, and JsonRequest parses the reply into ArrayList<String> through
 * StringListToken.
 */
package unnamed;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Returns a list of strings from server
 */
public abstract class StringListRequest extends JsonRequest {

	protected int packageId;

	public StringListRequest(int packageId) {
		this.packageId = packageId;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object processConnection(HttpURLConnection connection) throws ConnectException {

		List<String> strings = (List<String>) super.processConnection(connection);
		// The parent already disconnects in its finally block; this second call runs only after a
		// successful parse.
		connection.disconnect();

		return strings;
	}

	@Override
	protected Type getResponseType() {
		return new StringListToken(this).getType();
	}
}
