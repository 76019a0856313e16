/*
 * Strategy for the PendingIntent that a notification fires from its body and extra action button.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

public interface PendingIntentFactory {

    /**
     * packageObject may be null when the notification has none.
     */
    public PendingIntent createIntent(Context context, PackageObject packageObject);
}
