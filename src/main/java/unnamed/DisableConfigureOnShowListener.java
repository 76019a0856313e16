/*
 * Shows the cloud-selection dialog with its positive button disabled. A choice must then enable it
 * before the dialog can be confirmed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.Preference.CloudSelection;

/**
 * The positive button starts disabled, so the dialog cannot be confirmed before a cloud is picked.
 * RadioEnableListener enables it.
 */
public class DisableConfigureOnShowListener implements DialogInterface.OnShowListener
{
    /**
     * Stored from the constructor; onShow does not read it.
     */
    final CloudSelection selection;

    public DisableConfigureOnShowListener(CloudSelection cloudSelection)
    {
        selection = cloudSelection;
    }

    /**
     * The button is reached in onShow because an AlertDialog only creates its buttons once it is
     * shown, and getButton returns null before that.
     */
    @Override
    public void onShow(DialogInterface dialog)
    {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
}
