package unnamed;

import android.app.PendingIntent;
import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Stop action for script runs, sending the stop request to StopService.
 */
public class StopScriptAction implements PendingIntentFactory {

    @Override
    public PendingIntent createIntent(Context context, PackageObject packageObject) {
        return StopServiceIntents.buildStopServiceIntent(context, "stop script execution");
    }
}
