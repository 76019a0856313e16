package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sytanex.twoborange3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads installed apps off the main thread. The last result is kept in a static field shared by
 * every instance, so a new loader can show it at once.
 */
public class AppListLoader
        extends AsyncTaskLoader {

    private final ConfigChangeTracker configTracker = new ConfigChangeTracker();

    private final PackageManager packageManager;

    private static List<AppInfo> cachedApps;

    @Override
    public void deliverResult(Object data) {
        cacheAndDeliver((List<AppInfo>) data);
    }

    @Override
    public Object loadInBackground() {
        return loadApps();
    }

    @Override
    public void onCanceled(final Object data) {
        onCanceledResult((List<AppInfo>) data);
    }

    public AppListLoader(final Context context) {
        super(context);

        packageManager = getContext().getPackageManager();
    }

    @Override
    protected void onStartLoading() {
        if (cachedApps != null) {
            // If we have cached data we deliver in onStartLoading as described in
            // the
            // AsyncTaskLoader docs.
            cacheAndDeliver(cachedApps);

        } else {
            // The indicator is shown only when nothing is cached; UninstallerFragment.showResults
            // turns it off.
            ActionBarHelper.setLoading(true);
        }

        // A new tracker starts with densityDpi 0, so the first check on each loader reports a
        // change and forces a reload.
        boolean configChange = configTracker.hasConfigChanged(getContext().getResources());

        // Any of these causes a reload. Meanwhile the cached list, if any, stays on screen.
        if (takeContentChanged() || cachedApps == null || configChange) {
            // The Loader has been put in a started state via a call to
            // startLoading(), and has received a notification that the data it
            // is tracking is now stale. Therefore when started we should
            // attempt
            // to deliver a result. Alternatively, we have no data which means
            // that we should retrieve data
            forceLoad();
        }
    }

    /**
     * Runs on the background thread. The result is sorted with UninstallerFragment.sortOrder as it
     * stands when the load runs.
     */
    public List<AppInfo> loadApps() {

        // Load the installed packages from the packageManager
        List<PackageInfo> appPackageInfos = null;

        int counter = 0;
        // if the call fails or returns nothing, retry
        while ((appPackageInfos == null) || (appPackageInfos.size() == 0)) {
            // At most 9 calls are made: the tenth pass breaks before calling. The one-second sleep
            // follows only a thrown exception, so an empty result is retried at once.
            if (++counter >= 10) {
                break;
            }

            try {
                appPackageInfos = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only when every attempt threw; the app list is then empty.
        if (appPackageInfos == null) {
            appPackageInfos = new ArrayList();
        }

        final Context ctx = this.getContext();
        final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        final String appName = ctx.getResources().getString(R.string.app_name);

        for (PackageInfo info : appPackageInfos) {
            final AppInfo appInfo = new AppInfo(this.getContext(), info);

            appInfo.load();
            // Leaves this app itself out, matched by its label against app_name.
            if (appInfo.getLabel().equals(appName)) {
                continue;
            }

            apps.add(appInfo);
        }

        // Sort the list
        Collections.sort(apps, UninstallerFragment.sortOrder);
        return apps;
    }

    public void cacheAndDeliver(List<AppInfo> apps) {
        // The cache is updated even when the loader is stopped, so the next onStartLoading
        // delivers it.
        AppListLoader.cachedApps = apps;

        if (isStarted()) {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(apps);
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one)
        cancelLoad();
    }

    public void onCanceledResult(final List<AppInfo> apps) {
        super.onCanceled(apps);
    }

    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        super.onReset();
        // Resetting any instance also clears the static cache that all instances share.
        onStopLoading();

        // At this point we can release the resources associated with cachedApps
        // if needed
        if (cachedApps != null) {
            cachedApps = null;
        }

    }
}
