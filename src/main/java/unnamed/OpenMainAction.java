package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Builds a tap intent that brings MainActivity forward and clears activities above it. It ignores
 * the package object.
 */
public class OpenMainAction implements PendingIntentFactory {

    @Override
    public PendingIntent createIntent(Context context, PackageObject packageObject) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 matches OpenLoggerAction, but the missing action keeps the two
        // PendingIntents distinct.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
