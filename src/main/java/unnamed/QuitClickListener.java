/*
 * Quit button of the not-rooted dialog: it cancels the dialog, then finishes the activity it was
 * given.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class QuitClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    QuitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
