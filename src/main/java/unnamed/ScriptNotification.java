package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

/**
 * Groups script notices under id 987654321, which ZipNotification also uses. So posting one
 * replaces the other, and the constructor's cancel clears both.
 */
public abstract class ScriptNotification extends BaseNotification {

    public ScriptNotification(Context context, PendingIntentFactory factory, boolean cancel, PackageObject packageObject) {
        super(context, factory, cancel, packageObject);
    }

    @Override
    public int getNotificationId() {
        return 987654321;
    }
}
