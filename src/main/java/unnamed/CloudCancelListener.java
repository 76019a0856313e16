/*
 * Dialog button handler that abandons cloud setup by clearing the pending handler that
 * CloudSelection holds, then closing that screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Activities.Other.Preference.CloudSelection;

public class CloudCancelListener implements DialogInterface.OnClickListener{
    final CloudSelection selection;

    public CloudCancelListener(CloudSelection cloudSelection)

    {
        selection = cloudSelection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cleared first so that nothing reading getPendingHandler later sees a setup from the
        // abandoned screen.
        CloudSelection.setPendingHandler(null);
        selection.finish();
    }
}
