/*
 * Common contract for the Dropbox, Google Drive and FTP uploaders that the factory picks from,
 * covering setup, account linking, uploading, cancelling, cleanup and notifications.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public interface CloudUploader {
    void cleanUp();

    void cancel();

    UploadResult upload(final File file, final long uploadedBytes);

    void showMessage(final String message);

    void showStatus();

    void linkAccount();

    void startSetup(final Activity activity);

    void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    void setRemoteFolder(final String remoteFolder);
}
