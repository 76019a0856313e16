/*
 * Registers this device with the server and returns the numeric ID the server assigns. toJson
 * builds the request body from the device's properties, openConnection posts the payload to
 * /api/device, and processConnection reads the reply as plain text and parses it as a long. The
 * device name and retry count are fixed at construction.
 */
package unnamed;

import android.util.Log;

import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets a device ID from server
 */
public class DeviceIdRequest extends ServerRequest {

	private String	deviceName;
	private int		retryCount;

	public DeviceIdRequest(String deviceName, int retryCount) {
		this.deviceName = deviceName;
		this.retryCount = retryCount;
	}

	@Override
	protected String toJson(Object object) {
		// The object passed in is ignored; the body is always rebuilt from the stored device type
		// and the given name, and kept in requestBody before serialising.
		int deviceTypeId = new DevicePreferences(getContext()).getDeviceType();
		super.requestBody = new DeviceProperties(getContext(), deviceName, deviceTypeId);
		return super.toJson(super.requestBody);
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {

		// Refuses to connect once more than five retries are recorded, for example retryCount 6
		// throws before any request is made, while 5 still connects.
		if (retryCount > 5)
			throw new ConnectException("Can't get a Device ID from 2BO server");

		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/device");
		return builder.post(payLoad);
	}

	@Override
	protected Object processConnection(HttpURLConnection connection) throws ConnectException {

		long deviceId = 0L;

		String raw = NetworkUtils.readResponse(connection);

		Log.d("Morgan", raw);

		// The reply is a bare number, not JSON, so it is parsed directly; a non-numeric body
		// throws NumberFormatException, which is not a ConnectException.
		deviceId = Long.parseLong(raw);
		connection.disconnect();
		return deviceId;
	}
}
