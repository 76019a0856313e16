package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Shows zipping progress with the current file name, and a Stop action from StopZipAction.
 */
public class ZipProgressNotification extends ZipNotification {

    private String fileName;

    private int progress = 0;

    public ZipProgressNotification(Context context) {
        super(context, new StopZipAction(), true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {

        if (fileName == null) {
            fileName = "unknown";
        }
        // A null name is stored as "unknown". Example: "data.db" becomes "data.db...".
        final String progressDescription = fileName + "...";

        // The title is set in both branches, so its percentage stays current. The ongoing flag is
        // set only at progress 0 and persists on the reused builder.
        return progress == 0 ? getBuilder()
                .setProgress(100, 0, false)
                .setTicker("Zipping...")
                .setOngoing(true)
                .setContentText(progressDescription)
                .setContentTitle(getTitle()) : getBuilder()
                .setContentTitle(getTitle())
                .setContentText(progressDescription)
                .setProgress(100, progress, false);
    }

    private String getTitle() {
        // Example: progress 37 gives "2BOrange Zipper (37%)". Before API 16 the title asks for a
        // tap, since there are no action buttons.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "2BOrange Zipper (" + progress + "%)" : "Click to stop zipping (" + progress + "%)");
    }

    @Override
    protected String getActionLabel() {
        return "Stop";
    }

    public ZipProgressNotification setProgress(int progress, String fileName) {
        this.progress = progress;
        this.fileName = fileName;
        return this;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_exec;
    }

    @Override
    public int getNotificationId() {
        // This is the download id, so the notice replaces download and script-running notices.
        return 123456789;
    }
}
