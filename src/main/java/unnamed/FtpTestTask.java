/*
 * Runs an FTP connection test off the main thread. onPreExecute shows progress and "Testing...".
 * doInBackground builds a session from the dialog's current values and returns its test message.
 * onPostExecute puts that message in the error view and hides the progress indicator.
 */
package unnamed;

import android.os.AsyncTask;

import com.sytanex.twoborange3.Activities.Other.Preference.ConfigureFTPDialog;

class FtpTestTask extends AsyncTask<Void, Void, String> {
    final FtpTestListener listener;

    FtpTestTask(FtpTestListener listener)
    {
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        ConfigureFTPDialog.getTitleHeader(listener.dialog).setProgressVisible(true);
        ConfigureFTPDialog.getErrorView(listener.dialog).setText("Testing...");
    }

    @Override
    protected String doInBackground(Void... voids) {
        return runTest(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String runTest(Void... voids) {
        // Resynced so the session uses the values present when the test actually runs.
        ConfigureFTPDialog.syncFields(listener.dialog);
        FtpSession session = new FtpSession(
                listener.dialog,
                null,
                ConfigureFTPDialog.getAddress(listener.dialog),
                Integer.valueOf(ConfigureFTPDialog.getPort(listener.dialog)),
                ConfigureFTPDialog.getLogin(listener.dialog),
                ConfigureFTPDialog.getPassword(listener.dialog),
                ConfigureFTPDialog.getAnonymous(listener.dialog),
                ConfigureFTPDialog.getPath(listener.dialog),
                ConfigureFTPDialog.isPassiveConnection(listener.dialog));
        // The returned text is shown as-is, so it serves for both the success and the failure
        // message.
        return session.testConnection();
    }

    protected void showResult(String result) {
        // The error view shows the outcome whichever way the test went.
        ConfigureFTPDialog.getErrorView(listener.dialog).setText(result);
        ConfigureFTPDialog.getTitleHeader(listener.dialog).setProgressVisible(false);
    }
}
