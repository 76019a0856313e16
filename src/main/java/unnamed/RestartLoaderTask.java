/*
 * Restarts loader id 0 on the Singleton activity with an empty Bundle and new
 * PackageInstallLoaderCallbacks. restartLoader discards any existing loader with that id and
 * starts a new one.
 */
package unnamed;

import android.os.Bundle;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperODeltaDelta;

public class RestartLoaderTask implements Runnable {
    public RestartLoaderTask(ToExecuteWrapperODeltaDelta deltaWrapper) {
        this.deltaWrapper = deltaWrapper;
    }

    final ToExecuteWrapperODeltaDelta deltaWrapper;

    @Override
    public void run() {
        Singleton.getActivity().getLoaderManager().restartLoader(0, new Bundle(), new PackageInstallLoaderCallbacks(Singleton.getActivity(), 379599332));
    }
}
