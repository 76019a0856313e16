package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Groups download notices under one id, which ScriptRunningNotification and
 * ZipProgressNotification also use. Posting any of them replaces whichever is shown under that id.
 */
public abstract class DownloadNotification extends BaseNotification {

    public DownloadNotification(Context context, PendingIntentFactory factory, boolean cancel, PackageObject packageObject) {
        super(context, factory, cancel, packageObject);
    }

    @Override
    public int getNotificationId() {
        return 123456789;
    }
}
