package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loader form of the busybox check; its result is the Boolean from checkRootAccess.
 */
public class RootCheckLoader extends AsyncTaskLoader {

    Context appContext;

    public RootCheckLoader(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public Boolean checkRoot() {
        return DeviceDetectionTask.checkRootAccess(appContext);
    }

    @Override
    public Object loadInBackground() {
        return checkRoot();
    }

    private boolean abandoned = false;

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // AsyncTaskLoader does not load by itself, and nothing is cached, so every start reruns
        // the check.
        forceLoad();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        abandoned = true;
    }
}
