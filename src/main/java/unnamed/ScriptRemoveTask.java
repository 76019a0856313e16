/*
 * AsyncTask that shows an indeterminate progress dialog on the main thread. In the background it
 * builds the four tool components with the shared LogBuffer and has PartitionMounter remove them.
 * The dialog is dismissed when the background work ends.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Removes the OnAndroid tools (onandroid, dedupe, the partition layout and mkyaffs2image) from
 * /system, which is remounted read-write meanwhile. PartitionMounter then closes the app screen.
 */
class ScriptRemoveTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private ProgressDialog progressDialog;

    ScriptRemoveTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built in onPreExecute, which runs on the main thread before
        // doInBackground, so it is visible for the whole removal.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Removing OnAndroid");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // All four components write to the same LogBuffer instance, so their output ends up in one
        // log.
        LogBuffer log = LogBuffer.getInstance(activity);
        // The array order is the order in which the components are handed to PartitionMounter.
        InstallableComponent[] components = {
                new OnAndroidTool(activity, log),
                new DedupeComponent(activity, log),
                new PartLayoutTool(activity, log),
                new Mkyaffs2Tool(activity, log)
        };
        new PartitionMounter(components, log).removeInstalledComponents();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // This runs on the main thread after doInBackground returns. It dismisses the dialog from
        // onPreExecute, even when removal did nothing.
        progressDialog.dismiss();
    }
}
