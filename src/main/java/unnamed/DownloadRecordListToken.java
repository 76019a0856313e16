/*
 * Captures ArrayList<DownloadRecord> as a runtime Type for Gson, used when DownloadRecord.load
 * reads a stored list.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DownloadRecordListToken extends TypeToken<ArrayList<DownloadRecord>> {
	}
