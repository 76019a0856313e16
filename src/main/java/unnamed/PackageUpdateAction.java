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
        // Request code 0. UpdateBroadcastAction uses its keys as request codes, so only update
        // notices share this PendingIntent, and the latest extras win.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
