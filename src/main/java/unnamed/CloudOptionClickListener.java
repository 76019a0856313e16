/*
 * Applies the cloud chosen in the radio dialog and starts its setup. The position of the checked
 * button among the group's children picks the cloud, and the choice is saved to preferences. The
 * uploader factory then builds a handler from those saved settings, and CloudSelection stores it
 * statically.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.sytanex.twoborange3.Activities.Other.Preference.CloudSelection;

public class CloudOptionClickListener implements DialogInterface.OnClickListener
{
    final CloudSelection selection;
    private final RadioGroup group;

    public CloudOptionClickListener(CloudSelection cloudSelection, RadioGroup cloudSelectionGroup)
    {
        selection = cloudSelection;
        group = cloudSelectionGroup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int checkedId = group.getCheckedRadioButtonId();
        View radioButton = group.findViewById(checkedId);
        // Position is the child index, so the group's children must stay in the order Dropbox,
        // Google Drive, FTP. Any other position saves nothing.
        int position = group.indexOfChild(radioButton);
        BackupPreferences settings = new BackupPreferences(selection);
        switch (position)
        {
            case 0:
                settings.selectDropboxCloud();
                break;
            case 1:
                settings.selectGoogleCloud();
                // Per the message shown, Google Drive needs split zips, so choosing it also turns
                // that option on.
                CompressionPreferences compression = new CompressionPreferences(selection);
                compression.setSplitZip(true);
                AlertDialogHelper.create(selection, "Split Zip option activated\n(needed by Google Drive)", AlertStyles.DEFAULT).show();
                break;
            case 2:
                settings.selectFtpCloud();
                break;
        }

        CloudSelection.setPendingHandler(
                new CloudUploaderFactory(selection).createUploader());
        // Setup runs only when the factory produced a handler.
        if (CloudSelection.getPendingHandler() != null)
        {
            CloudSelection.getPendingHandler().startSetup(selection);
        }
    }
}
