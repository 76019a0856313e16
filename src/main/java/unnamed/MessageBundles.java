/*
 * Builds and checks Bundles that carry exactly two entries, a message string and the app's version
 * code.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Utility class for working with the Bundles that carry a message and a version code.
 */
public final class MessageBundles {

	public static boolean isValidMessage(Bundle messageBundle) {
		// Reading the version code with defaults 0 and 1 and requiring equal results proves an int
		// is really stored, since getInt returns the default for a missing or mistyped key.
		return messageBundle != null
				&& messageBundle.containsKey("com.yourcompany.yourapp.extra.STRING_MESSAGE")
				&& messageBundle.containsKey("com.yourcompany.yourcondition.extra.INT_VERSION_CODE")
				&& 2 == messageBundle.keySet().size()
				&& !TextUtils.isEmpty(messageBundle.getString("com.yourcompany.yourapp.extra.STRING_MESSAGE"))
				&& messageBundle.getInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 0) == messageBundle.getInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 1);
	}

	public static Bundle createMessageBundle(Context context, String message) {
		Bundle newBundle = new Bundle();
		// An empty version code from a failed lookup makes parseInt throw NumberFormatException.
		newBundle.putInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", Integer.parseInt(DeviceInfo.getAppVersionCode(context)));
		newBundle.putString("com.yourcompany.yourapp.extra.STRING_MESSAGE", message);
		return newBundle;
	}
}
