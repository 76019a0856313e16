/*
 * Captures List<DeviceProperties> as a runtime Type so Gson can parse the device types list for
 * DeviceTypesRequest; the stored request is not read here.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

import java.util.List;

class DeviceTypeListToken extends TypeToken<List<DeviceProperties>> {
		final DeviceTypesRequest deviceTypesRequest;

		DeviceTypeListToken(DeviceTypesRequest deviceTypesRequest) {
			this.deviceTypesRequest = deviceTypesRequest;
		}
	}
