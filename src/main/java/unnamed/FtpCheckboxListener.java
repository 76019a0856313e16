/*
 * Keeps the dialog's anonymous flag in step with its checkbox. Turning anonymous on blanks the
 * login and password, and then both fields' visibility follows the flag.
 */
package unnamed;

import android.view.View;

import com.sytanex.twoborange3.Activities.Other.Preference.ConfigureFTPDialog;

public class FtpCheckboxListener implements View.OnClickListener {
    final ConfigureFTPDialog dialog;

    public FtpCheckboxListener(ConfigureFTPDialog ftpDialog)
    {
        dialog = ftpDialog;
    }

    @Override
    public void onClick(View v)
    {
        ConfigureFTPDialog.setAnonymous(dialog, ConfigureFTPDialog.getAnonymousCheck(dialog).isChecked());
        if(ConfigureFTPDialog.getAnonymous(dialog))
        {
            // The fields are blanked before their visibility changes, so hidden fields hold no
            // text.
            ConfigureFTPDialog.getLoginField(dialog).setText("");
            ConfigureFTPDialog.getPasswordField(dialog).setText("");
        }
        ConfigureFTPDialog.setFieldVisibility(dialog, ConfigureFTPDialog.getLoginField(dialog), ConfigureFTPDialog.getAnonymous(dialog));
        ConfigureFTPDialog.setFieldVisibility(dialog, ConfigureFTPDialog.getPasswordField(dialog), ConfigureFTPDialog.getAnonymous(dialog));
    }
}
