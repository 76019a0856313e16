package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.sytanex.twoborange3.Activities.Other.StopService;

/**
 * Builds a PendingIntent that starts StopService with a given action string, behind its declared
 * parent stack.
 */
public class StopServiceIntents {

    public static PendingIntent buildStopServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, StopService.class);
        // Different action strings keep the script and upload stop intents apart, since both use
        // request code 0.
        intent.setAction(action);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(StopService.class);
        taskStackBuilder.addNextIntent(intent);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
