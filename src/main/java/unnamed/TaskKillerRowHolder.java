/*
 * Row of the task killer list. It binds the kill and info buttons to listeners that read the row's
 * pid and package name at click time. All rows share one static ActivityManager, fetched by the
 * first row built after the field was null.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.sytanex.twoborange3.R;

public class TaskKillerRowHolder extends RowHolder {

    Button killButton;
    private Button infoButton;

    /**
     * Shared by every row and by KillProcessTask. It is set lazily by a constructor, and
     * clearActivityManager resets it so the next row fetches it again.
     */
    static ActivityManager activityManager;

    /**
     * Set through setPid and setPackageName before the buttons are used, because the listeners
     * read them only when clicked.
     */
    int pid;
    String packageName;

    /**
     * Field initializers run after super(view) and before the constructor body, so the listeners
     * exist when the buttons are bound.
     */
    private View.OnClickListener infoListener = new OpenAppInfoListener(this);
    private View.OnClickListener killListener = new KillClickListener(this);

    public TaskKillerRowHolder(View view) {
        super(view);

        this.killButton = (Button) view.findViewById(R.id.button_task_killer_kill);
        this.killButton.setOnClickListener(killListener);

        this.infoButton = (Button) view.findViewById(R.id.button_task_killer_info);
        this.infoButton.setOnClickListener(infoListener);

        if (activityManager == null) {
            activityManager = (ActivityManager) this.killButton.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
    }

    public static void clearActivityManager() {
        activityManager = null;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
