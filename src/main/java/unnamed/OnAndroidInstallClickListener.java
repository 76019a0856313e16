/*
 * When the Install button is pressed, starts a new InstallTask with this listener and the stored
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Install button of the manage dialog; it passes the activity both as context and as activity.
 */
class OnAndroidInstallClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    OnAndroidInstallClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each press creates and executes a fresh InstallTask, so two presses start two tasks.
        new InstallTask(this,activity, activity).execute();
    }
}
