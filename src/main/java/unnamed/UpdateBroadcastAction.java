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
        // The action key is the request code, so each key keeps a PendingIntent of its own and a
        // notification built earlier still sends its own key.
        return PendingIntent.getBroadcast(context, actionKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
