/*
 * Stand-in for the crash reporting service's client (not served by any registry): keeps the extras
 * and logs the messages that would be sent.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final HashMap<String, String> extras = new HashMap<String, String>();

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "session started for " + context.getPackageName());
    }

    public static void reportMessage(String message) {
        Log.d(TAG, message + " " + extras);
    }

    public static void addExtras(HashMap<String, String> values) {
        extras.putAll(values);
    }

    public static void clearExtras() {
        extras.clear();
    }
}
