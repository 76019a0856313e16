/*
 * Launch button of an uninstaller row. It starts the package's launcher intent, or, if there is
 * none, an Intent whose action is the package name.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.sytanex.twoborange3.Activities.Main.Singleton;

class LaunchAppListener implements View.OnClickListener {
    final UninstallerRowHolder row;
    LaunchAppListener(UninstallerRowHolder row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        PackageManager pm = Singleton.getActivity().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(row.packageName);
        try {
            if(launch != null)
                v.getContext().startActivity(launch);
            else {
                // Fallback for packages without a launcher entry; it works only if some activity
                // answers an action equal to the package name.
                launch = new Intent(row.packageName);
                v.getContext().startActivity(launch);
            }
        }
        catch(ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here, and it is reported with an alert.
            AlertDialogHelper.makeText((Activity) v.getContext(), "Error launching the application", AlertStyles.ALERT).show();
        }
    }
}
