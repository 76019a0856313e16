package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;

/**
 * Prompts the user to install a finished package. The body or the Install button sends an update
 * broadcast with key 8345 that carries the package object.
 */
public class InstallNotification extends DownloadNotification {

    private String name;

    public InstallNotification(Context context, PackageObject packageObject) {
        super(context, new UpdateBroadcastAction(8345), true, packageObject);
        // packageObject must be non-null here. The first build, run from the super constructor,
        // still had a null name.
        name = packageObject.getName();
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle("Click here to install.")
                .setContentText(name);
    }

    @Override
    protected String getActionLabel() {
        return "Install";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_done;
    }
}
