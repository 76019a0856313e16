/*
 * Async task that shows an indeterminate progress dialog, fetches the partition layout for the
 * saved device type when one is needed, writes it to the layout path, then dismisses the dialog
 * and calls the subclass's onComplete on the main thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

import java.io.File;
import java.net.ConnectException;
import java.util.Collection;
import java.util.List;

public abstract class PartitionLayoutDownloader extends AsyncTask<Void, Void, Void> {
    ProgressDialog progressDialog;
    Context context;

    public PartitionLayoutDownloader(Context context_) {
        context = context_;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Downloading Partition Layout file");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return downloadLayout(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onDownloadComplete(aVoid);
    }

    protected Void downloadLayout(Void... voids) {
        DevicePreferences devicePreferences = new DevicePreferences(context);
        boolean needsPatch = devicePreferences.needsPatch();
        String layoutFilePath = BackupPaths.getPartitionLayoutPath(context);
        boolean layoutFileExists = new File(layoutFilePath).exists();
        int deviceId = new DevicePreferences(context).getDeviceType();
        // All four must hold: a patch is needed, no layout file exists yet, the device is online
        // and a device type is set (-1 skips the download).
        if (needsPatch && !layoutFileExists && !NetworkUtils.isOffline(context) && deviceId != -1) {
            try {
                List<DeviceProperties> devices = new DeviceTypesRequest().fetch(context);
                Predicate<DeviceProperties> predicate = new DeviceIdPredicate(this, deviceId);
                Collection<DeviceProperties> matchingDevices = Collections2.filter(devices, predicate);
                // Exactly one match is required; zero or several devices with that id leave the
                // file untouched.
                if (matchingDevices.size() == 1) {
                    // Collection has no get, so the single match is taken from a one-element
                    // array.
                    DeviceProperties device = matchingDevices.toArray(new DeviceProperties[1])[0];
                    String layoutText = device.getPartitionLayout();
                    // An empty layout text writes nothing, so a later run can try again.
                    if (!TextUtils.isEmpty(layoutText)) {
                        BackupHelper.writeFile(BackupPaths.getPartitionLayoutPath(context), layoutText, false);
                    }
                }
            } catch (ConnectException ce) {
                // A connection failure is only printed; the task still finishes and onComplete
                // still runs.
                ce.printStackTrace();
            }
        }
        return null;
    }

    protected void onDownloadComplete(Void aVoid) {
        // The dialog is dismissed whether or not a file was written.
        progressDialog.dismiss();
        onComplete();
    }

    public abstract void onComplete();
}
