/*
 * Dialog button handler that starts a ScriptRemoveTask for the activity it holds; the dialog and
 * the button index are ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class RemoveClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    RemoveClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ScriptRemoveTask(activity).execute();
    }
}
