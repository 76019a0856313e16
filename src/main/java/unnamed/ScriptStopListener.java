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
        // Shows the stopped message first, then asks each running service to stop. The checks are
        // independent, so one tap can stop several services.
        fragment.onStopped();
        Context mContext = fragment.getActivity().getApplicationContext();
        boolean s = ServiceStatus.isScriptServiceRunning(mContext);
        boolean z = ServiceStatus.isZipperServiceRunning(mContext);
        boolean c = ServiceStatus.isCloudServiceRunning(mContext);
        if (s) {
            StopService.requestScriptStop(fragment.getActivity());
        }
        if (z) {
            StopService.requestZipStop(fragment.getActivity());
        }
        if (c) {
            StopService.requestUploadStop(fragment.getActivity());
        }
    }
}
