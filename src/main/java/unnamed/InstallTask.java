package unnamed;

import android.app.Activity;
import android.content.Context;

class InstallTask extends PartitionLayoutDownloader {

    private final Activity activity;
    private final OnAndroidInstallClickListener parent;

    InstallTask(OnAndroidInstallClickListener listener, Context context, Activity activity) {
        super(context);
        this.parent = listener;
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // Loader id 0 is also used by BackupFragment.ensureLoaded on the same activity. Restarting it
        // replaces whichever loader holds that id.
        activity.getLoaderManager().restartLoader(0, null,
                new PackageInstallLoaderCallbacks(activity, 898116564));
    }
}
