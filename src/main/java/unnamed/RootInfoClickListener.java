/*
 * More-info button of the not-rooted dialog: it opens a web page about Android rooting, then
 * cancels the dialog and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RootInfoClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    RootInfoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ACTION_VIEW with an http URI is handled by whatever browser app is installed.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wikipedia.org/wiki/Android_rooting"));
        activity.startActivity(browser);
        dialog.cancel();
        activity.finish();
    }
}
