package unnamed;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Get list of device types from 2BO
 */
public class DeviceTypesRequest extends JsonRequest {

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/deviceTypes");
		return builder.open();
	}

	@Override
	protected Type getResponseType() {
		return new DeviceTypeListToken(this).getType();
	}
}
