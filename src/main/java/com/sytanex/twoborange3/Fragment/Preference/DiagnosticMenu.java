/*
 * Shows a confirmation dialog for running the server's diagnostic package, with Run and Close
 * handled by listeners in another package. The context kept at construction builds the title. It
 * is also handed to the run listener through getMenuContext, since the listener cannot reach the
 * private field.
 */
package com.sytanex.twoborange3.Fragment.Preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sytanex.twoborange3.R;

import unnamed.DiagnosticMenuCloseListener;
import unnamed.DiagnosticMenuRunListener;
import unnamed.DialogTitleView;

/**
 * Offers to run the diagnostic package of the app's server on this device. Run fetches and
 * downloads it like any other package (see DiagnosticMenuRunListener); Close does nothing.
 */
public class DiagnosticMenu extends DialogPreference {

    /**
     * Set once by either constructor; getMenuContext is the only way to read it from outside.
     */
    private Context context;

    public DiagnosticMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DiagnosticMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The context this preference was inflated with: the settings screen's activity.
     */
    public static Context getMenuContext(DiagnosticMenu diagnosticMenu) {
        return diagnosticMenu.context;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        final DialogTitleView dialogTitle = new DialogTitleView(LayoutInflater.from(this.context), "Diagnostic", R.drawable.sidebar_config);

        // No setCancelable(false) here, unlike the backup dialogs, so back or a touch outside also
        // closes it without a listener running.
        builder.setCustomTitle(dialogTitle.getView())
                .setMessage("The diagnostic package is downloaded from the server. Once it is downloaded, "
                        + "a notification lets you run it to collect information about this device.")
                .setPositiveButton("Run", new DiagnosticMenuRunListener(this))
                .setNegativeButton("Close", new DiagnosticMenuCloseListener(this));
    }
}
