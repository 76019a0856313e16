/*
 * On save, validates the FTP form, stores every setting, and closes both the dialog and its
 * screen. An incomplete form instead marks the missing fields and stays open.
 */
package unnamed;

import android.view.View;

import com.sytanex.twoborange3.Activities.Other.Preference.ConfigureFTPDialog;

public class FtpSaveListener implements View.OnClickListener {
    final ConfigureFTPDialog dialog;

    public FtpSaveListener(ConfigureFTPDialog ftpDialog)
    {
        dialog = ftpDialog;
    }

    @Override
    public void onClick(View v)
    {
        // Syncing comes first so checkInput and the getters below see the current field contents.
        ConfigureFTPDialog.syncFields(dialog);
        if(ConfigureFTPDialog.checkInput(dialog))
        {
            ConfigureFTPDialog.getConfigDefaults(dialog).saveSettings(
                    ConfigureFTPDialog.getLogin(dialog),
                    ConfigureFTPDialog.getPassword(dialog),
                    ConfigureFTPDialog.getAnonymous(dialog),
                    ConfigureFTPDialog.getAddress(dialog),
                    Integer.valueOf(ConfigureFTPDialog.getPort(dialog)),
                    ConfigureFTPDialog.getPath(dialog),
                    ConfigureFTPDialog.isPassiveConnection(dialog));
            ConfigureFTPDialog.getDialog(dialog).dismiss();
            dialog.finish();
        }
        else
        {
            // The dialog stays open so the user can correct the marked fields.
            ConfigureFTPDialog.showMissingFieldErrors(dialog);
        }

    }
}
