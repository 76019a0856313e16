/*
 * Builds the failure notice for an upload on top of UploadNotification, which calls
 * configureBuilder, getActionLabel and getIconResId to fill in the notification; setMessage swaps
 * the text that later updates show.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Dismissible upload-error notice with no button; a tap opens the main screen.
 */
public class UploadErrorNotification extends UploadNotification {

    private String message = "Unknown reason.";

    public UploadErrorNotification(Context context) {
        super(context, null, true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        // Auto-cancel together with not-ongoing lets the user clear it by a tap or a swipe; the
        // same message fills both the text and the ticker.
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

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_fail;
    }

    /**
     * The message shows from the next update(); the first build in the base constructor sees null.
     */
    public UploadErrorNotification setMessage(String message) {
        this.message = message;
        return this;
    }
}
