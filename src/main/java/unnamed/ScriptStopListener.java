/*
 * Stop button listener: first shows the stop notice through onStopped, then asks StopService to
 * stop the script, zip and upload services that are running at the click. Each service is checked
 * on its own, so several running at once all get a stop request. One that is not running gets
 * none.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.sytanex.twoborange3.Activities.Other.StopService;

class ScriptStopListener implements View.OnClickListener {

    final ScriptExecutionDialog fragment;

    ScriptStopListener(ScriptExecutionDialog parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View v) {
        fragment.onStopped();
        // The application context is used only for the status checks; the stop requests take the
        // activity.
        Context context = fragment.getActivity().getApplicationContext();
        boolean scriptRunning = ServiceStatus.isScriptServiceRunning(context);
        boolean zipRunning = ServiceStatus.isZipperServiceRunning(context);
        boolean cloudRunning = ServiceStatus.isCloudServiceRunning(context);
        if (scriptRunning) {
            StopService.requestScriptStop(fragment.getActivity());
        }
        if (zipRunning) {
            StopService.requestZipStop(fragment.getActivity());
        }
        if (cloudRunning) {
            StopService.requestUploadStop(fragment.getActivity());
        }
    }
}
