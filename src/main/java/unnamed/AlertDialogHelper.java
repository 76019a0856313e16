/*
 * Builds a message through the three factories and shows it with show(). A dialog is used only
 * when the context is an activity that is not finishing; anything else falls back to a toast. At
 * most one dialog is tracked, in shownDialog. Each new dialog first dismisses the previous one, so
 * messages do not stack.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * A message for the user: a dialog titled by its style when an activity can show it, else a toast.
 * makeText always gives the short toast form.
 */
public class AlertDialogHelper {
    private static AlertDialog shownDialog;

    private final Context context;
    private final String message;
    private final AlertStyles style;
    private final boolean asDialog;

    private AlertDialogHelper(Context context, String message, AlertStyles style, boolean asDialog) {
        this.context = context;
        this.message = message;
        this.style = style;
        // A context that is not an Activity cannot host a dialog, so the toast form is fixed here
        // once.
        this.asDialog = asDialog && context instanceof Activity;
    }

    public static AlertDialogHelper createDialog(Context context, String message, AlertStyles style) {
        return new AlertDialogHelper(context, message, style, true);
    }

    public static AlertDialogHelper create(Context context, String message, AlertStyles style) {
        // Gives the same result as createDialog.
        return new AlertDialogHelper(context, message, style, true);
    }

    public static AlertDialogHelper makeText(Context context, String message, AlertStyles style) {
        return new AlertDialogHelper(context, message, style, false);
    }

    public void show() {
        // A finishing activity can no longer show a window, so the toast is used instead.
        if (asDialog && !((Activity) context).isFinishing()) {
            dismissDialog();
            shownDialog = new AlertDialog.Builder(context)
                    .setTitle(style.title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void dismissDialog() {
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so no finished dialog stays referenced.
        shownDialog = null;
    }
}
