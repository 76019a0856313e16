/*
 * Opens the first screen once the root check has finished. It uses a ready flag on MainActivity so
 * that only the first report acts on the intent.
 */
package unnamed;

import com.sytanex.twoborange3.Activities.Main.MainActivity;

/**
 * Runs on the main thread when the root check loader has finished: the first screen is opened,
 * chosen from the activity's intent. The loader reports again on every start of the activity, so
 * this happens only once per activity.
 */
public class LoadFinishedRunnable implements Runnable {

    private final MainActivity activity;

    public LoadFinishedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Repeated reports find the flag already set and do nothing.
        if (!MainActivity.isReady(activity)) {
            // The flag is set before the intent is handled, so even if handling fails part-way,
            // the intent is never handled twice.
            MainActivity.setReady(activity, true);
            MainActivity.handleIntentAction(activity.getIntent());
        }
    }
}
