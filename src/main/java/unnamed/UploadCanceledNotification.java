package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Final notice for a cancelled upload. Its message can be replaced, and a null message is stored
 * as is.
 */
public class UploadCanceledNotification extends UploadNotification {

    private String message = "Upload has been canceled.";

    public UploadCanceledNotification(Context context) {
        super(context, null, true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle(getTitle())
                .setContentText(message)
                .setTicker(message);
    }

    @Override
    protected String getActionLabel() {
        return null;
    }

    public UploadCanceledNotification setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_fail;
    }
}
