/*
 * On test, validates the FTP form and, if it is complete, clears old errors and starts a
 * background connection test; otherwise it marks the missing fields.
 */
package unnamed;

import android.view.View;

import com.sytanex.twoborange3.Activities.Other.Preference.ConfigureFTPDialog;

public class FtpTestListener implements View.OnClickListener {
    final ConfigureFTPDialog dialog;

    public FtpTestListener(ConfigureFTPDialog ftpDialog)
    {
        dialog = ftpDialog;
    }

    @Override
    public void onClick(View v)
    {
        ConfigureFTPDialog.syncFields(dialog);
        if(ConfigureFTPDialog.checkInput(dialog))
        {
            ConfigureFTPDialog.clearErrors(dialog);
            // Each click starts a new task, and the dialog stays open while it runs.
            new FtpTestTask(this).execute();
        }else
        {
            ConfigureFTPDialog.showMissingFieldErrors(dialog);
        }

    }
}
