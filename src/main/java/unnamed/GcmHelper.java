/*
 * Runs the GCM manifest and device checks only when DeviceInfo.hasNoUid returns false; each check
 * throws if its requirement is missing. Both prepare methods do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class GcmHelper {

    public static void prepare() {

    }

    public static void prepareForActivity(Activity activity, int activityState) {
    }

    public static void checkGcm(Context context) {
        if (!DeviceInfo.hasNoUid(context)) {
            GCMRegistrar.checkManifest(context);

            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(context);
        }
    }

}
