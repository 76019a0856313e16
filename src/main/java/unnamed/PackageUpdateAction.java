package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Same broadcast as UpdateBroadcastAction, but with the fixed key 8346 and the package object
 * always put in.
 */
public class PackageUpdateAction implements PendingIntentFactory {

    @Override
    public PendingIntent createIntent(Context context, PackageObject packageObject) {
        final Intent intent = new Intent("com.example.twoborange3.DOWNLOADER_UPDATE");
        intent.putExtra("this is the action key", 8346);
        intent.putExtra("this is the package object", packageObject);
        // Shares its PendingIntent with UpdateBroadcastAction (same action, request code 0), so
        // the latest extras win.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
