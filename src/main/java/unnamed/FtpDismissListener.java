/*
 * Dialog button handler that dismisses the clicked dialog and then finishes the FTP configuration
 * screen that owns it.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.Preference.ConfigureFTPDialog;

public class FtpDismissListener implements DialogInterface.OnClickListener {
    final ConfigureFTPDialog dialog;

    public FtpDismissListener(ConfigureFTPDialog ftpDialog)
    {
        dialog = ftpDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInstance, int which)
    {
        dialogInstance.dismiss();
        dialog.finish();
    }
}
