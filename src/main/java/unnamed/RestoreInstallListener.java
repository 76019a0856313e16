/*
 * Opens the restore app's page in the device's store app. If no activity can handle that store
 * link, it falls back to opening the same page as a web link.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Install button of the restore offer: opens the store page of the restore app.
 */
class RestoreInstallListener implements DialogInterface.OnClickListener {
    /**
     * Stored from the constructor; onClick does not read it.
     */
    final RestoreClickListener owner;
    private final Activity activity;

    RestoreInstallListener(RestoreClickListener owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // store scheme, which sends control to the catch branch.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.h3r3t1c.bkrestore")));
        } catch (ActivityNotFoundException e) {
            // No store app: the web page of the store instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.h3r3t1c.bkrestore")));
        }
    }
}
