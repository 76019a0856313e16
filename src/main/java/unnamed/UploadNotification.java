package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Groups upload notices under id 741852963 and gives them a shared default title.
 */
public abstract class UploadNotification extends BaseNotification {

    public UploadNotification(Context context, PendingIntentFactory factory, boolean cancel, PackageObject packageObject) {
        super(context, factory, cancel, packageObject);
    }

    protected String getTitle() {
        return "Upload...";
    }

    @Override
    public int getNotificationId() {
        return 741852963;
    }
}
