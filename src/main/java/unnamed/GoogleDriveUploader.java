/*
 * Adapts ChunkedDriveUploader to the CloudUploader contract. Setup picks an account,
 * onActivityResult passes the result back to the drive client, and uploads run only when the saved
 * Google login is present. Remote folders and linkAccount are ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class GoogleDriveUploader implements CloudUploader
{
    private Activity activity;
    private Context context;
    private ChunkedDriveUploader driveClient;

    public GoogleDriveUploader(final Activity activity) {
        // Chains with size 0 and the application context, then keeps the Activity that
        // onActivityResult hands on; when built from a Context, that Activity stays null.
        this(activity.getApplicationContext(), 0L);
        this.activity = activity;
    }

    public GoogleDriveUploader(final Context context, final long fileSize) {
        this.context = context;
        this.driveClient = new ChunkedDriveUploader(this.context, 10, fileSize);
    }

    @Override
    public void cleanUp() {
        this.driveClient.deleteBackupFiles();
    }

    @Override
    public void cancel() {
        this.driveClient.closeUploadStream();
    }

    @Override
    public UploadResult upload(final File file, final long uploadedBytes) {
        UploadResult uploadResult;
        // Without a saved login no transfer is attempted, and a failure with retry count 1 is
        // returned.
        if (new GoogleCloudPreferences(this.context).isLoggedIn()) {
            uploadResult = this.driveClient.uploadFile(file, uploadedBytes, new UploadResult());
        }
        else {
            uploadResult = new UploadResult("Failed to find the file", 0);
        }
        return uploadResult;
    }

    @Override
    public void showMessage(final String message) {
        new UploadErrorNotification(this.context).setMessage(message).update();
    }

    @Override
    public void showStatus() {
        new UploadSuccessNotification(this.context).update();
    }

    @Override
    public void startSetup(final Activity activity) {
        this.driveClient.chooseAccount(activity);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        this.driveClient.onActivityResult(this.activity, requestCode, resultCode, data);
    }

    @Override
    public void setRemoteFolder(final String remoteFolder) {
    }

    @Override
    public void linkAccount() {
    }
}
