/*
 * Wraps the EasyTracker analytics tracker with fixed category, action and label strings, so
 * callers send rate-dialog events, server response codes, request timings and non-fatal exceptions
 * by name. The rate senders go through sendRateEvent, and the rest call getTracker() directly,
 * except sendTiming, which hands its work to another thread.
 */
package unnamed;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.common.base.Stopwatch;

public class Analytics {
    private static String rateCategory = "rate event";
    private static String serverCodeCategory = "server code";
    private static String showRateAction = "show rate dialog";
    private static String rateChoiceAction = "rate event";
    private static String bottomBarLabel = "bottom bar";
    private static String actionBarLabel = "action bar menu - contact";
    private static String changelogLabel = "rate from changelog";
    private static String cancelLabel = "cancel the dialog";
    private static String acceptLabel = "accept to rate after reading the dialog the dialog";

    static String serverCategory = "2BORANGE server";

    /**
     * Starts a new thread running TimingRunnable, which reads the stopwatch only when it runs and
     * then also records the code as a server-code event.
     */
    public static void sendTiming(String item, int code, Stopwatch stopwatch) {
        new Thread(new TimingRunnable(stopwatch, code, item)).start();
    }

    /**
     * true maps to the accept label and false to the cancel label, both under the rate-choice
     * action.
     */
    public static void sendRateDialogChoice(boolean choice) {
        sendRateEvent(rateChoiceAction, choice ? acceptLabel : cancelLabel);
    }

    public static void sendChangelogRate() {
        sendRateDialogEvent(changelogLabel);
    }

    public static void sendContactAction() {
        sendRateDialogEvent(actionBarLabel);
    }

    public static void sendBottomBarClick() {
        sendRateDialogEvent(bottomBarLabel);
    }

    private static void sendRateDialogEvent(String item) {
        sendRateEvent(showRateAction, item);
    }

    /**
     * The value is always 1.
     */
    private static void sendRateEvent(String action, String label) {
        getTracker().sendEvent(rateCategory, action, label, 1L);
    }


    /**
     * The numeric code becomes the event action, so 404 is sent as "404", with the item as the
     * label.
     */
    static void sendServerCode(int code, String item) {
        getTracker().sendEvent(serverCodeCategory, String.valueOf(code), item, 1L);
    }

    public static void sendException(Exception e) {
        boolean fatal = false;
        getTracker().sendException(e.getMessage(), fatal);
    }

    static Tracker getTracker() {
        return EasyTracker.getTracker();
    }
}
