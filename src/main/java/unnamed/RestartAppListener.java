/*
 * Relaunches the app by building the launch intent for its own package, finishing this screen, and
 * starting that intent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytanex.twoborange3.Activities.Other.StopService;

public class RestartAppListener implements DialogInterface.OnClickListener{
    final StopService service;

    public RestartAppListener(StopService stopService)
    {

        service = stopService;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent launchIntent = service.getPackageManager().
                getLaunchIntentForPackage(service.getApplicationContext().getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // startActivity still works after finish, because finish only schedules the activity's
        // end.
        service.finish();
        service.startActivity(launchIntent);
    }
}
