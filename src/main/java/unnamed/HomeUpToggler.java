/*
 * One blink step. It flips the shared homeUpVisible flag, applies it to the action bar and posts
 * ActionBarHelper.toggleTask again 500 ms later, so blinking continues until that task is removed
 * from the Handler.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

class HomeUpToggler implements Runnable {
    private final Activity activity;
    private final Handler handler;

    HomeUpToggler(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        ActionBarHelper.homeUpVisible = !ActionBarHelper.homeUpVisible;
        activity.getActionBar().setDisplayHomeAsUpEnabled(ActionBarHelper.homeUpVisible);
        handler.postDelayed(ActionBarHelper.toggleTask, 500);
    }
}
