/*
 * Orders AppInfo by last update time, newest first, by flipping the sign of an ascending Long
 * comparison.
 */
package unnamed;

import java.util.Comparator;

class DateComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return compareByDate((AppInfo) first, (AppInfo) second);
    }

    // most recent first
    public int compareByDate(AppInfo first, AppInfo second) {
        // Example: updates 200 and 100 compare ascending as 1, times -1 gives -1, so 200 comes
        // first.
        return Long.valueOf(first.getLastUpdate()).compareTo(Long.valueOf(second.getLastUpdate())) * -1;
    }

}
