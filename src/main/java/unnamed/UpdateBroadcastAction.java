package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Broadcasts DOWNLOADER_UPDATE with the given action key, adding the package object only when it
 * is non-null.
 */
public class UpdateBroadcastAction implements PendingIntentFactory {

    private int actionKey;

    public UpdateBroadcastAction(int actionKey) {
        super();
        this.actionKey = actionKey;
    }

    @Override
    public PendingIntent createIntent(Context context, PackageObject packageObject) {
        final Intent intent = new Intent("com.example.twoborange3.DOWNLOADER_UPDATE");
        intent.putExtra("this is the action key", actionKey);
        if (packageObject != null)
            intent.putExtra("this is the package object", packageObject);
        // Same action and request code 0 as PackageUpdateAction, so all of these share one
        // PendingIntent and the newest extras replace older ones.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
