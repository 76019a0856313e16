/*
 * Info button of a task killer row; it opens the system's app details screen for the row's
 * package.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

class OpenAppInfoListener implements View.OnClickListener {
    final TaskKillerRowHolder holder;

    OpenAppInfoListener(TaskKillerRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Builds a URI such as "package:com.example.app", which is the form that
        // ACTION_APPLICATION_DETAILS_SETTINGS expects.
        Uri packageUri = Uri.parse( "package:" + this.holder.packageName );
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        // Uses the kill button's context to start the activity; both buttons belong to the same
        // row view.
        holder.killButton.getContext().startActivity(intent);
    }
}
