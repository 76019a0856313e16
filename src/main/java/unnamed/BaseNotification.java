/*
 * Base for the app's status-bar notifications. A subclass supplies the id, icon, action label and
 * a configureBuilder that fills in a shared NotificationCompat.Builder, and this class posts the
 * result. The constructor resolves the application context and NotificationManager, may cancel
 * whatever is posted under the id, then runs configureBuilder once and adds the action buttons and
 * content intent. Later update() or show() calls run configureBuilder again on the same builder,
 * so settings from earlier builds persist unless they are overwritten.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;

public abstract class BaseNotification {

    protected abstract int getIconResId();

    protected abstract String getActionLabel();

    /**
     * Zero lets the first update() through, because the current time is far more than 1000 ms past
     * the epoch.
     */
    private long lastUpdateTime = 0;

    private NotificationCompat.Builder builder;

    private Context context;

    private NotificationManager notificationManager;

    private PackageObject packageObject;

    public BaseNotification(Context context, PendingIntentFactory factory, boolean cancel, PackageObject packageObject) {
        if (context == null) {
            this.context = Singleton.getAppContext();
        } else {
            this.context = context.getApplicationContext();
        }
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.packageObject = packageObject;

        if (cancel)
            cancel();

        // configureBuilder runs here, before any subclass field initializer or constructor body,
        // so subclass fields still hold null, 0 or false during this first call.
        builder = applyActions(configureBuilder(), factory);
    }

    public void cancel() {
        notificationManager.cancel(getNotificationId());
        // After this, getBuilder starts a fresh builder with no actions and no content intent, so
        // a later update() posts nothing because contentIntent is null.
        builder = null;
    }

    public abstract int getNotificationId();

    protected Context getContext() {
        return context;
    }

    protected NotificationCompat.Builder getBuilder() {
        if (builder == null) {
            // The cast requires ic_launcher to resolve to a bitmap drawable.
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getIconResId())
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
        }
        return builder;
    }

    protected abstract NotificationCompat.Builder configureBuilder();

    private NotificationCompat.Builder applyActions(NotificationCompat.Builder builder, PendingIntentFactory factory) {
        PendingIntent openMainActionPendingIntent = new OpenMainAction().createIntent(getContext(), null);
        PendingIntent actionPendingIntent = null;
        if (factory != null) {
            actionPendingIntent = factory.createIntent(getContext(), packageObject);
        }

        String actionLabel = getActionLabel();

        // Action buttons are added only on API 16 and up. Below that, the content intent is the
        // only way to reach the factory's intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.addAction(0, "Back to App", openMainActionPendingIntent);
            if (actionLabel != null && actionPendingIntent != null)
                builder = builder.addAction(0, actionLabel, actionPendingIntent);
        }

        // Tapping the body fires the factory's intent when there is one and otherwise opens the
        // main activity.
        if (actionPendingIntent == null) {
            actionPendingIntent = openMainActionPendingIntent;
        }
        return builder.setContentIntent(actionPendingIntent);
    }

    public void update() {
        // refresh the notification at most once per second
        long elapsedTime = System.currentTimeMillis() - lastUpdateTime;
        // Example: a call 500 ms after the last posted one returns without building anything.
        if (elapsedTime < 1000L) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        final Notification notification = buildNotification();
        if (notification.contentIntent != null)
            notificationManager.notify(getNotificationId(), notification);
    }

    /**
     * Same as update(), including the one-second limit; callers use both names.
     */
    public void show() {
        update();
    }

    protected String getObjectName() {
        return (packageObject != null ? packageObject.getName() : "");
    }

    public Notification buildNotification() {
        return configureBuilder().build();
    }
}
