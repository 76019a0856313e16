package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Groups zip notices under id 987654321, the same id as script notices, so one replaces the other.
 */
public abstract class ZipNotification extends BaseNotification {

    public ZipNotification(Context context, PendingIntentFactory factory, boolean cancel, PackageObject packageObject) {
        super(context, factory, cancel, packageObject);
    }

    @Override
    public int getNotificationId() {
        return 987654321;
    }
}
