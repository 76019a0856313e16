package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;

/**
 * Tells the user a package update exists. The body and the Download button send the package-update
 * broadcast.
 */
public class UpdateAvailableNotification extends DownloadNotification {

    public UpdateAvailableNotification(Context context, PackageObject packageObject) {
        super(context, new PackageUpdateAction(), true, packageObject);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle("Update available")
                .setContentText(getObjectName())
                .setTicker("Update available");
    }

    @Override
    protected String getActionLabel() {
        return "Download";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_notif;
    }
}
