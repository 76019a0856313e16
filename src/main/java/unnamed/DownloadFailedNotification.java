package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Final notice for a failed download, with an optional detail message.
 */
public class DownloadFailedNotification extends DownloadNotification {

    /**
     * This initializer runs after the super constructor's first build, so that build sets null
     * content text. Later builds use the stored message.
     */
    private String message = "";

    public DownloadFailedNotification(Context context) {
        super(context, null, true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle("Download has failed.")
                .setContentText(message)
                .setTicker("Download has failed.");
    }

    @Override
    protected String getActionLabel() {
        return null;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_fail;
    }

    public DownloadFailedNotification setMessage(String message) {
        // A null argument keeps the previous message, so the text is never reset to null here.
        if (message != null)
            this.message = message;
        return this;
    }
}
