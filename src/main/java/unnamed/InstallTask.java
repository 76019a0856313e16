package unnamed;

import android.app.Activity;
import android.content.Context;

class InstallTask extends PartitionLayoutDownloader {

    private final Activity activity;
    private final InstallClickListener2 parent;

    InstallTask(InstallClickListener2 installClickListener1, Context context, Activity activity) {
        super(context);
        this.parent = installClickListener1;
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // Loader id 0 is also used by BackupFragment.ensureLoaded on the same activity. Restarting it
        // replaces whichever loader holds that id.
        activity.getLoaderManager().restartLoader(0, null,
                new ActivityLoaderCallbacks(activity, 898116564));
    }
}
