package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Ongoing notice shown while an upload is prepared. Tapping it opens the main app.
 */
public class UploadPreparingNotification extends UploadNotification {

    public UploadPreparingNotification(Context context) {
        super(context, null, true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentTitle(getTitle())
                .setContentText("Prepare the upload...")
                .setTicker("Prepare the upload...");
    }

    @Override
    protected String getActionLabel() {
        return null;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_upload;
    }

    @Override
    public int getNotificationId() {
        // This id is shared with UploadProgressNotification, so the progress notice replaces this
        // one.
        return 369258147;
    }
}
