package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Builds a tap intent that opens MainActivity with a logger action and clears activities above it.
 */
public class OpenLoggerAction implements PendingIntentFactory {

    @Override
    public PendingIntent createIntent(Context context, PackageObject packageObject) {
        final Intent intent = new Intent(context, MainActivity.class);
        // The action makes this intent differ from OpenMainAction's under Intent.filterEquals. So
        // both keep separate PendingIntents despite sharing request code 0.
        intent.setAction("com.sytanex.twoborange3.OPEN_LOGGER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
