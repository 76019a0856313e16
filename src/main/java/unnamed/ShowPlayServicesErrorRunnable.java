/*
 * Shows the Play Services error dialog for an availability failure caught in
 * ChunkedDriveUploader.getDriveService. It is posted with runOnUiThread because dialogs need the
 * UI thread.
 */
package unnamed;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sytanex.twoborange3.Activities.Main.Singleton;

/**
 * The owner's errorDialogRequestCode is the request code of the Play Services error dialog.
 */
class ShowPlayServicesErrorRunnable implements Runnable {

    final ChunkedDriveUploader owner;

    private final GooglePlayServicesAvailabilityException error;

    ShowPlayServicesErrorRunnable(ChunkedDriveUploader owner, GooglePlayServicesAvailabilityException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        GooglePlayServicesUtil.getErrorDialog(
                error.getConnectionStatusCode(), Singleton.getActivity(), owner.errorDialogRequestCode).show();
    }
}
