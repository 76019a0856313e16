package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Shows download progress. It sends an update broadcast with key 8344 when the body or the Stop
 * button is tapped.
 */
public class DownloadProgressNotification extends DownloadNotification {

    private int progress = 0;
    private String title, detail = "";

    public DownloadProgressNotification(Context context, String title) {
        super(context, new UpdateBroadcastAction(8344), true, null);
        this.title = title;
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        // At progress 0 it shows the "Launch download" state and marks the notice ongoing, and
        // that flag stays on the reused builder. Example: progress 42 with detail "1.2 MB" gives
        // the text "42% - 1.2 MB". Before API 16 the title asks for a tap, because the body tap is
        // the only way to reach the stop broadcast.
        return progress == 0 ? getBuilder()
                .setProgress(100, 0, false)
                .setTicker("Launch download")
                .setContentTitle("Launch download")
                .setOngoing(true) : getBuilder().
                setContentTitle((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? title : "Click to stop download"))
                .setContentText(progress + "% - " + detail).setProgress(100, progress, false);
    }

    @Override
    protected String getActionLabel() {
        return "Stop";
    }

    public DownloadProgressNotification setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public void setDetail(String detail) {
        // A null detail shows as the word "null" in the text.
        this.detail = detail;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_notif;
    }
}
