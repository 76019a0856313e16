package unnamed;

import android.content.Context;

public class RatePreferences extends PreferencesStore {

    private final int threshold = 50;

    public RatePreferences(Context context) {
        super(context);
    }

    public void markRateClicked() {
        putPreference("has clicked on rate button", true);
    }

    private boolean hasClickedRate() {
        return loadPreference("has clicked on rate button", Boolean.class);
    }

    /**
     * Counts one more display and tells if the rate bar should be shown:
     * every 50th display, until the rate button has been clicked.
     *
     * @return true if should be displayed
     */
    public boolean shouldShowRateBar() {
        if (hasClickedRate()) {
            return false;
        }

        // Counted only until the rate button is clicked.
        incrementDisplayCount();

        int display = getDisplayCount();

        // A missing count reads -1, so the first call stores 0 and the bar first shows on the 51st
        // call, at count 50. The check "> 5" keeps count 0 from matching.
        return display > 5 && (display % threshold == 0);
    }

    private void incrementDisplayCount() {
        setDisplayCount(getDisplayCount() + 1);
    }

    private void setDisplayCount(int count) {
        putPreference("quantity of time the bar has been displayed since the last time", count);
    }

    private int getDisplayCount() {
        return loadPreference("quantity of time the bar has been displayed since the last time", Integer.class);
    }
}
