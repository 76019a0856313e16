package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Final notice for a failed zip, with optional detail text and a fail icon.
 */
public class ZipFailedNotification extends ZipNotification {

    private String text = "";

    public ZipFailedNotification(Context context) {
        super(context, null, true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle("Zip failed.")
                .setContentText(text)
                .setTicker("Zip failed.");
    }

    @Override
    protected String getActionLabel() {
        return null;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_fail;
    }

    public ZipFailedNotification setText(String text) {
        // A null argument is stored, clearing the content text on the next build.
        this.text = text;
        return this;
    }
}
