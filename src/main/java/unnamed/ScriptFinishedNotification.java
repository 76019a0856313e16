package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.R;

/**
 * Fixed "script finished" log-file notice with a done icon, opening the logger on tap.
 */
public class ScriptFinishedNotification extends LogFileNotification {

    public ScriptFinishedNotification(Context context) {
        super(context);
    }

    @Override
    protected String getText() {
        return "Script execution is finished :-)";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_done;
    }
}
