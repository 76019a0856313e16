/*
 * Enables the cloud dialog's positive button as soon as any button in the group becomes checked.
 * The checked id itself is not examined; the click handler reads the selection later.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.RadioGroup;

import com.sytanex.twoborange3.Activities.Other.Preference.CloudSelection;

public class RadioEnableListener implements RadioGroup.OnCheckedChangeListener
{
    final CloudSelection selection;
    private final AlertDialog dialog;

    public RadioEnableListener(CloudSelection cloudSelection, AlertDialog alertDialog)
    {
        selection = cloudSelection;
        dialog = alertDialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }
}
