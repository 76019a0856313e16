package unnamed;

import android.content.Context;

import com.sytanex.twoborange3.R;

/**
 * Script-failure notice showing caller-supplied text with a fail icon.
 */
public class ScriptErrorNotification extends LogFileNotification {

    private String text = "";

    public ScriptErrorNotification(Context context, String text) {
        super(context);
        // The text is assigned after the super constructor's first build, so only later builds
        // show it.
        this.text = text;
    }

    @Override
    protected String getText() {
        return text;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_stat_fail;
    }
}
