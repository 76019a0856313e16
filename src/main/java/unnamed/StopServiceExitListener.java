/*
 * Dialog button handler that sends the stop events through StopService's static helper, passing
 * the screen as both arguments, then closes that screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.StopService;

public class StopServiceExitListener implements DialogInterface.OnClickListener{
    final StopService service;

    public StopServiceExitListener(StopService stopService)
    {
        service = stopService;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        StopService.sendStopEvents(service, service);
        service.finish();
    }
}
