/*
 * Restore button of a backup row. If the external restore app is installed, it sends that app the
 * NANDROID_RESTORE action with the backup path. Otherwise it explains the options in a dialog
 * whose buttons either go on to installing the app or dismiss the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.sytanex.twoborange3.R;

class RestoreClickListener implements View.OnClickListener {
    final BackupRowHolder holder;
    RestoreClickListener(BackupRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Activity context = (Activity) v.getContext();

        // Checks for the restore app by package name before sending it the intent.
        if( BackupHelper.isPackageInstalled(context, "com.h3r3t1c.bkrestore") ) {
            Intent intent = new Intent("android.intent.action.NANDROID_RESTORE");
            // Passes the row's backup path as the NANDROID_PATH extra.
            intent.putExtra("NANDROID_PATH", this.holder.path);
            try {
                context.startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                // The app is installed but no activity answers the action, so the user is asked to
                // update it.
                AlertDialogHelper.makeText(context, "Update your version of Nandroid Manager", AlertStyles.ALERT).show();
            }
        } else {
            String text = "You can restore your backup in the Recovery directly.\n\n"
                    + "There is another way to do it: "
                    + "Nandroid Manager is a third party application to restore your Nandroid backup"
                    + " without going in Recovery, directly from Android. Many features are included.\n\n"
                    + "Do you want to install it?";

            // The dialog title reuses DialogTitleView with a market icon.
            DialogTitleView view = new DialogTitleView(context.getLayoutInflater(), "Nandroid Manager", R.drawable.sidebar_market);
            new AlertDialog.Builder(context)
                    .setCustomTitle(view.getView())
                    .setMessage(text)
                    .setPositiveButton("INSTALL", new RestoreInstallListener(this, context))
                    .setNegativeButton("No", new RestoreDeclineListener(this))
                    .show();
        }
    }
}
