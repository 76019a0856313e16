package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

public class UploadSuccessNotification extends UploadNotification {

    public UploadSuccessNotification(Context context) {
        // With no factory, the "Upload" label adds no second button, because applyActions needs
        // both a label and an intent.
        super(context, null, true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle(getTitle())
                .setTicker("Uploaded successfully")
                .setContentText("Uploaded successfully");
    }

    @Override
    protected String getActionLabel() {
        return "Upload";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_done;
    }
}
