/*
 * Builds the PendingIntent that asks StopService to stop a running zip. StopServiceIntents
 * supplies the intent, and the action text names the zip job.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Sends the ZIP_FOLDER action to StopService; the package object is ignored.
 */
public class StopZipAction implements PendingIntentFactory {

    @Override
    public PendingIntent createIntent(Context context, PackageObject packageObject) {
        // Every call builds its intent from the same action, so all calls target the same stop
        // request.
        return StopServiceIntents.buildStopServiceIntent(context, "com.sytanex.twoborange3.ZIP_FOLDER");
    }
}
