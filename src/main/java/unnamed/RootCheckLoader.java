/*
 * Loader that runs the busybox check and install away from the UI thread, starting a fresh load
 * each time loading starts.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loader form of the busybox check; its result is the Boolean from installBusyboxIfMissing.
 */
public class RootCheckLoader extends AsyncTaskLoader {

    Context appContext;

    public RootCheckLoader(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public Boolean installBusyboxIfMissing() {
        return DeviceDetectionTask.installBusyboxIfMissing(appContext);
    }

    @Override
    public Object loadInBackground() {
        return installBusyboxIfMissing();
    }

    private boolean abandoned = false;

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // AsyncTaskLoader doesn't load on start by itself; forceLoad runs loadInBackground again
        // on every start, because no result is cached.
        forceLoad();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        abandoned = true;
    }
}
