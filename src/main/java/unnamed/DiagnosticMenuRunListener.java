/*
 * Starts the diagnostic run from the menu's button by restarting loader 0 on the hosting activity
 * with PackageInstallLoaderCallbacks, so pressing again replaces any earlier run that uses that
 * id.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sytanex.twoborange3.Fragment.Preference.DiagnosticMenu;

public class DiagnosticMenuRunListener implements DialogInterface.OnClickListener {
    final DiagnosticMenu menu;

    public DiagnosticMenuRunListener(DiagnosticMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The cast requires the menu's context to be an Activity; any other context throws
        // ClassCastException.
        final Activity activity = (Activity) DiagnosticMenu.getMenuContext(menu);
        activity.getLoaderManager().restartLoader(0, new Bundle(), new PackageInstallLoaderCallbacks(activity, 206847886));
    }
}
