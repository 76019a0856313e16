/*
 * Sends one request's elapsed time as a timing under the server category, with the code as its
 * name, then records the same code as a server-code event.
 */
package unnamed;

import com.google.common.base.Stopwatch;
import java.util.concurrent.TimeUnit;

class TimingRunnable implements Runnable {
    private final Stopwatch stopwatch;
    private final int code;
    private final String label;

    TimingRunnable(Stopwatch stopwatch, int code, String label) {
        this.stopwatch = stopwatch;
        this.code = code;
        this.label = label;
    }

    @Override
    public void run() {
        Analytics.getTracker().sendTiming(Analytics.serverCategory, stopwatch.elapsed(TimeUnit.MILLISECONDS), String.valueOf(code), label);
        Analytics.sendServerCode(code, label);
    }
}
