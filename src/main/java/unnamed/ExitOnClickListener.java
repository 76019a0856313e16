/*
 * Dialog button handler that closes the cloud selection screen; unlike the cancel handler, it
 * leaves any pending setup handler in place.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.Preference.CloudSelection;

public class ExitOnClickListener implements DialogInterface.OnClickListener{
    final CloudSelection selection;

    public ExitOnClickListener(CloudSelection cloudSelection)

    {
        selection = cloudSelection;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        selection.finish();
    }
}
