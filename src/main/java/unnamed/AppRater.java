/*
 * Sends the user to this app's store listing. It records the rate click first, so later rate
 * invitations stop even if no store opens. It then tries the store app's market link and, when no
 * activity can handle that, opens the same listing as a web page.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of this application for rating.
 */
public class AppRater {

    public static void rate(Activity activity) {
        final String packageName = activity.getPackageName();
        // once the user went to rate, the rate invitations stop
        new RatePreferences(activity).markRateClicked();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // no store application: the web page of the store
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
