/*
 * Orders AppInfo largest size first by negating an ascending Double comparison; sizes 5 and 3
 * compare as -1, so 5 comes first.
 */
package unnamed;

import java.util.Comparator;

class SizeComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return compareBySize((AppInfo) first, (AppInfo) second);
    }

    // largest first
    public int compareBySize(AppInfo first, AppInfo second) {
        return Double.valueOf(first.getSize()).compareTo(Double.valueOf(second.getSize())) * -1;
    }


}
