/*
 * Adapts FtpSession to the CloudUploader contract and reads the FTP settings once, at
 * construction. The boxed progress fields are shared with FtpProgressListener, which updates them
 * as bytes go out, and notifications report errors and success.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.Activities.Other.Preference.ConfigureFTPDialog;

import java.io.File;
import java.io.IOException;

public class FtpUploader implements CloudUploader
{
    private Context context;
    private final FtpSession ftpClient;
    String fileName;
    Long fileSize;
    Double lastPercent;
    UploadProgressNotification notifier;
    Long uploadedBytes;

    public FtpUploader(final Context context, final long fileSize) {
        this.uploadedBytes = 0L;
        this.lastPercent = 0.0;
        this.context = context;
        final FtpPreferences ftpPreferences = new FtpPreferences(context);
        // The listener gets this object before fileSize is set; it reads the fields only when
        // bytes are transferred.
        this.ftpClient = new FtpSession(context, new FtpProgressListener(this), ftpPreferences.getAddress(), ftpPreferences.getPort(), ftpPreferences.getLogin(), ftpPreferences.getPassword(), ftpPreferences.isAnonymous(), ftpPreferences.getPath(), ftpPreferences.isPassiveConnection());
        this.fileSize = fileSize;
        this.notifier = new UploadProgressNotification(this.context);
    }

    @Override
    public void cleanUp() {
        try {
            // An IOException from connecting or from cleanup is printed and not reported to the
            // caller.
            this.ftpClient.connect();
            this.ftpClient.removeStaleFiles();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        // Disconnecting aborts any store in progress.
        this.ftpClient.disconnect();
    }

    @Override
    public UploadResult upload(final File file, final long uploadedBytes) {
        // The uploadedBytes argument is not used; the progress offset comes from the listener's
        // running total. Each caught exception becomes a failed result with retry count 1, and for
        // an IllegalStateException its own message, which may be null, becomes the text.
        UploadResult result;
        this.fileName = file.getName();
        try {
            result = this.ftpClient.upload(file);
        }
        catch (IOException ex) {
            return new UploadResult("error I/O FTP " + ex.getLocalizedMessage(), 0);
        }
        catch (NullPointerException ex) {
            return new UploadResult("error NullPointer FTP", 0);
        }
        catch (IllegalStateException ex) {
            result = new UploadResult(ex.getLocalizedMessage(), 0);
        }
        return result;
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
    public void linkAccount() {
    }

    @Override
    public void startSetup(final Activity activity) {
        // FTP setup consists only of this configuration screen; linkAccount and onActivityResult
        // do nothing.
        activity.startActivity(new Intent(activity, ConfigureFTPDialog.class));
    }

    @Override
    public void setRemoteFolder(final String remotePath) {
        // Each call appends to the upload prefix.
        this.ftpClient.addRemotePath(remotePath);
    }
}
