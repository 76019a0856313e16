/*
 * Process-wide log: each line is kept in memory, the whole text so far is posted on the bus, and
 * the line is appended to the log file. The first getInstance context is kept.
 */
package unnamed;

import android.content.Context;

public class LogBuffer {
	private Context context;
	private StringBuilder logBuffer;
	private static LogBuffer instance;

	private LogBuffer(final Context context) {
		this.context = context;
		logBuffer = new StringBuilder();
	}

	public void log(final String textToLog) {
		logBuffer.append(textToLog).append("\n");
		BusHolder.getBus().post(new ExecutionEvent(false, logBuffer.toString()));
		BackupHelper.appendLog(context, textToLog + "\n");
	}

	public static LogBuffer getInstance(final Context context) {
		if (instance == null) {
			instance = new LogBuffer(context.getApplicationContext());
		}
		return instance;
	}
}
