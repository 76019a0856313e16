package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.R;

/**
 * Shows a running script with a progress bar and a Stop action.
 */
public class ScriptRunningNotification extends ScriptNotification {

    private int progress;
    private String text = "Go go go...";
    private boolean indeterminate;

    public ScriptRunningNotification(Context context) {
        super(context, new StopScriptAction(), true, null);
    }

    /**
     * At progress 0 it sets the title, ticker and ongoing flag, and these persist on the reused
     * builder. Afterwards it changes only the text and the bar.
     */
    @Override
    protected NotificationCompat.Builder configureBuilder() {
        return progress == 0 ? getBuilder()
                .setProgress(100, 0, false)
                .setTicker("Running...(click to stop)")
                .setOngoing(true)
                .setContentText(text)
                .setContentTitle("Running...(click to stop)") : getBuilder()
                .setContentText(text)
                .setProgress(100, progress, indeterminate);
    }

    @Override
    protected String getActionLabel() {
        return "Stop";
    }

    /**
     * This makes the bar indeterminate on later builds with nonzero progress. Example:
     * setProgress(30, "a") then setText("b") shows "b" with a spinning bar.
     */
    public ScriptRunningNotification setText(String text) {
        this.text = text;
        this.indeterminate = true;
        return this;
    }

    public ScriptRunningNotification setProgress(int progress, String text) {
        this.progress = progress;
        this.text = text;
        indeterminate = false;
        return this;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_exec;
    }

    @Override
    public int getNotificationId() {
        // This is the download id, not the script id, so the notice replaces download and zip
        // progress notices.
        return 123456789;
    }
}
