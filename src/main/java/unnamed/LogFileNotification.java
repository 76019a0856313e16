package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Script-result notice whose body and "Log file" button both open the logger screen. Subclasses
 * supply only the text and the icon.
 */
public abstract class LogFileNotification extends ScriptNotification {

    public LogFileNotification(Context context) {
        super(context, new OpenLoggerAction(), true, null);
    }

    @Override
    protected NotificationCompat.Builder configureBuilder() {
        // getText() is called for both the content text and the ticker on each build.
        return getBuilder()
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle("2BOrange")
                .setContentText(getText())
                .setTicker(getText());
    }

    @Override
    protected String getActionLabel() {
        return "Log file";
    }

    protected abstract String getText();
}
