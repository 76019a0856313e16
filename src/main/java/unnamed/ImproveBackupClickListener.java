/*
 * Positive button handler of the feedback dialog; it opens the email chooser through FeedbackEmail
 * with the activity captured at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class ImproveBackupClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    ImproveBackupClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FeedbackEmail.sendFeedbackEmail(activity);
    }
}
