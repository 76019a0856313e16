/*
 * Adapts DropboxClient to the CloudUploader contract. Uploads go through the client with a
 * DropboxProgressListener, which reads and updates this object's package-visible progress fields.
 * Errors and success are shown as notifications. Linking runs through startSetup and linkAccount,
 * not onActivityResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class DropboxUploader implements CloudUploader {
    private Context context;
    private DropboxClient dropbox;
    String fileName;
    long fileSize;
    /**
     * Never reset between files, so the shown percentage only rises.
     */
    int lastPercent;
    UploadProgressNotification notifier;
    /**
     * Bytes already sent before the current file; each upload call sets it so percentages are
     * measured against fileSize across several files.
     */
    long uploadedBytes;

    public DropboxUploader(final Context context, final long fileSize) {
        this.uploadedBytes = 0L;
        this.lastPercent = 0;
        this.context = context.getApplicationContext();
        this.fileSize = fileSize;
        this.notifier = new UploadProgressNotification(this.context);
        this.dropbox = new DropboxClient(this.context);
    }

    @Override
    public void cleanUp() {
        // deleteBackupFiles deletes every entry under the backup root, so this empties the remote
        // folder.
        this.dropbox.deleteBackupFiles();
    }

    @Override
    public void cancel() {
        this.dropbox.cancelUpload();
    }

    @Override
    public UploadResult upload(final File file, final long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
        this.fileName = file.getName();
        return this.dropbox.upload(file, this.createProgressCallback());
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
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void startSetup(final Activity activity) {
        this.dropbox.startLinking();
    }

    @Override
    public void linkAccount() {
        // The linked state returned by finishLinking is not used here.
        this.dropbox.finishLinking();
    }

    @Override
    public void setRemoteFolder(final String remoteFolder) {
        this.dropbox.setRemoteFolder(remoteFolder);
    }

    private ProgressCallback createProgressCallback() {
        return new DropboxProgressListener(this);
    }
}
