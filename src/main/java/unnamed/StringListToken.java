/*
 * Captures ArrayList<String> as a runtime Type so Gson can parse the string lists of
 * StringListRequest.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class StringListToken extends TypeToken<ArrayList<String>> {
		final StringListRequest stringListRequest;

		StringListToken(StringListRequest stringListRequest) {
			this.stringListRequest = stringListRequest;
		}
	}
