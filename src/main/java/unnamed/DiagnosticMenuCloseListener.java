/*
 * Closes the diagnostic menu dialog when its close button is pressed, without starting anything.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Fragment.Preference.DiagnosticMenu;

public class DiagnosticMenuCloseListener implements DialogInterface.OnClickListener {
    final DiagnosticMenu menu;

    public DiagnosticMenuCloseListener(DiagnosticMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
