/*
 * When run, starts the loader that fetches one fixed package from the app's server and hands it to
 * PackageInstallLoaderCallbacks, which then starts its download.
 */
package unnamed;

import android.os.Bundle;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBackup;

public class InstallOnAndroidToolsTask implements Runnable {
    final ToExecuteWrapperBackup backup;

    public InstallOnAndroidToolsTask(final ToExecuteWrapperBackup backup) {
        this.backup = backup;
    }

    @Override
    public void run() {
        // Needs a non-null Singleton.getActivity(). Restarting loader id 0 replaces any loader
        // already running under that id.
        Singleton.getActivity().getLoaderManager().restartLoader(0, new Bundle(), new PackageInstallLoaderCallbacks(Singleton.getActivity(), 898116564));
    }
}
