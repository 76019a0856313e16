/*
 * Orders AppInfo alphabetically by label, ignoring case; the uninstaller uses it as its default
 * sort.
 */
package unnamed;

import java.util.Comparator;

class NameComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return compareByName((AppInfo) first, (AppInfo) second);
    }

    public int compareByName(AppInfo first, AppInfo second) {
        return first.getLabel().compareToIgnoreCase(second.getLabel());
    }

}
