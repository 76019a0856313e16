/*
 * Broadcast receiver that ends the folder picker activity it was built with, whenever it receives
 * a broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

/**
 * Closes the folder picker when a storage is removed, since the folders shown may be gone.
 */
public class MediaRemovedReceiver extends BroadcastReceiver {
    final FileChooserActivity activity;

    public MediaRemovedReceiver(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any received intent closes the picker; the intent's content is not inspected.
        activity.finish();
    }
}
