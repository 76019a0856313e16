/*
 * Acts as the LoaderManager callbacks for a one-package install. onCreateLoader shows the action
 * bar loading state and creates a PackageRequestLoader, which fetches the package off the main
 * thread. onLoadFinished clears the loading state and then, only on the first delivery, either
 * shows an error dialog or starts DownloadService. Two flags stop a restarting activity from
 * querying the server again or starting the download twice.
 */
package unnamed;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.Services.Download.DownloadService;

import java.net.ConnectException;

/**
 * Installs a package of the app's server by its id, the way a package chosen by the user is
 * installed: the package is fetched off the main thread, then handed to DownloadService, which
 * downloads its files and offers to run its script. Used for the tools the app itself needs, such
 * as OnAndroid (898116564).
 */
public class PackageInstallLoaderCallbacks implements LoaderManager.LoaderCallbacks<PackageObject> {

    private final Activity activity;
    private final int packageId;
    /**
     * A loader hands its result again when the activity restarts; the download starts only once.
     */
    private boolean downloadStarted = false;

    public PackageInstallLoaderCallbacks(Activity activity, int packageId) {
        this.activity = activity;
        this.packageId = packageId;
    }

    @Override
    public Loader<PackageObject> onCreateLoader(int id, Bundle args) {
        // Loading is switched on here and off in onLoadFinished, so the two calls always come in
        // pairs for each load.
        ActionBarHelper.setLoading(true);
        return new PackageRequestLoader(activity, packageId);
    }

    @Override
    public void onLoadFinished(Loader<PackageObject> loader, PackageObject packageObject) {
        // This runs before the guard, so a repeated delivery also clears the loading state.
        ActionBarHelper.setLoading(false);
        if (downloadStarted) {
            return;
        }
        // The flag is set before the null check, so a failed fetch also counts as handled and the
        // error dialog appears only once.
        downloadStarted = true;
        if (packageObject == null) {
            AlertDialogHelper.makeText(activity, "The package could not be fetched from the server.", AlertStyles.ERROR).show();
        } else {
            DownloadService.startDownload(activity, packageObject);
        }
    }

    @Override
    public void onLoaderReset(Loader<PackageObject> loader) {
        // Nothing keeps the loader's package.
    }

    /**
     * Asks the server for one package; null when it cannot be reached.
     */
    static class PackageRequestLoader extends AsyncTaskLoader<PackageObject> {
        private final int packageId;
        /**
         * Asked once; later starts of the activity do not ask the server again.
         */
        private boolean loaded = false;

        PackageRequestLoader(Context context, int packageId) {
            super(context);
            this.packageId = packageId;
        }

        @Override
        protected void onStartLoading() {
            // Later starts find loaded set and trigger no new server request. The cached result is
            // delivered again by the loader framework instead.
            if (!loaded) {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(PackageObject data) {
            // loaded also becomes true when the result is null, so a failed fetch is not retried
            // when the activity restarts.
            loaded = true;
            super.deliverResult(data);
        }

        @Override
        public PackageObject loadInBackground() {
            try {
                // execute returns a general object, which is cast because the response type is set
                // by PackageByIdRequest.getResponseType.
                return (PackageObject) new PackageByIdRequest(packageId).execute(getContext());
            } catch (final ConnectException e) {
                // A connection failure is turned into null, which the callbacks report as the
                // fetch error.
                e.printStackTrace();
                return null;
            }
        }
    }
}
