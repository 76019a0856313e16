package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Final notice for a cancelled download. A null factory makes a tap open the main app, and a null
 * label adds no second button.
 */
public class DownloadCanceledNotification extends DownloadNotification {

    public DownloadCanceledNotification(Context context) {
        // cancel=true clears whatever is posted under the download id before this notice is built.
        super(context, null, true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle("Download has been canceled.")
                .setTicker("Download has been canceled.");
    }

    @Override
    protected String getActionLabel() {
        return null;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_fail;
    }
}
