/*
 * Fetches the device types known by the server with a GET to /api/deviceTypes, which JsonRequest
 * parses into a List<DeviceProperties> through DeviceTypeListToken. fetch runs execute with a
 * context and casts the result to that list.
 */
package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Get list of device types from 2BO
 */
public class DeviceTypesRequest extends JsonRequest {

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/deviceTypes");
		return builder.open();
	}

	/**
	 * execute with the answer typed: the device types known by the server, null if the answer
	 * could not be read.
	 */
	@SuppressWarnings("unchecked")
	public List<DeviceProperties> fetch(Context context) throws ConnectException {
		// The unchecked cast holds because getResponseType gives the same list type that
		// JsonRequest hands to Gson.
		return (List<DeviceProperties>) execute(context);
	}

	@Override
	protected Type getResponseType() {
		return new DeviceTypeListToken(this).getType();
	}
}
