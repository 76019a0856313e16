package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

import java.text.DecimalFormat;

/**
 * Shows upload progress with a percentage and file name, and a Stop action.
 */
public class UploadProgressNotification extends UploadNotification {

    private int progress = 0;
    private String fileName;
    /**
     * This holds the most precise percent seen. The text shows it, while the bar uses the integer
     * progress.
     */
    private double percent = 0;

    private DecimalFormat format;

    public UploadProgressNotification(Context context) {
        super(context, new StopUploadAction(), true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {

        // The format is created lazily because the first call comes from the super constructor,
        // before this constructor body runs.
        if (format == null) {
            format = new DecimalFormat("#.##");
        }
        String title = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "2BOrange Uploader" : "Click to stop uploading...");
        final String progressDescription;
        if (fileName == null) {
            // A null name is stored as "unknown" for this and later builds.
            fileName = "unknown";
        }

        // Example: after setPercent(42.567, "a"), progress is 42 and the text shows "(42.57%)". A
        // later setProgress(50, "a") raises percent to 50. setProgress(10, "a") leaves the text at
        // 42.57 while the bar shows 10.
        if (progress > (int) percent)
            percent = progress;

        progressDescription = "(" + format.format(percent) + "%) - \"" + fileName + "\"";

        return progress == 0 ? getBuilder()
                .setProgress(100, 0, false)
                .setTicker(getTitle())
                .setOngoing(true)
                .setContentText(progressDescription)
                .setContentTitle(title) : getBuilder()
                .setContentText(progressDescription)
                .setProgress(100, progress, false);
    }

    @Override
    protected String getActionLabel() {
        return "Stop";
    }

    public UploadProgressNotification setProgress(int progress, String fileName) {
        this.progress = progress;
        this.fileName = fileName;
        return this;
    }

    public UploadProgressNotification setPercent(double percent, String fileName) {
        this.percent = percent;
        // The cast truncates, so 42.9 gives a bar at 42.
        return setProgress((int) this.percent, fileName);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_upload;
    }

    @Override
    public int getNotificationId() {
        return 369258147;
    }
}
