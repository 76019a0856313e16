/*
 * Fixed "Cleaning memory..." log-file notice. It overrides the script id, so it neither replaces
 * nor cancels script notices.
 */
package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.R;

public class CleaningMemoryNotification extends LogFileNotification {

    public CleaningMemoryNotification(Context context) {
        super(context);
    }

    @Override
    protected String getText() {
        return "Cleaning memory...";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_exec;
    }

    @Override
    public int getNotificationId() {
        return 123789456;
    }
}
