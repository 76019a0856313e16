package unnamed;

import android.app.PendingIntent;
import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Stop action for uploads, sending the stop request to StopService.
 */
public class StopUploadAction implements PendingIntentFactory {

    @Override
    public PendingIntent createIntent(Context context, PackageObject packageObject) {
        return StopServiceIntents.buildStopServiceIntent(context, "Stop the upload");
    }
}
