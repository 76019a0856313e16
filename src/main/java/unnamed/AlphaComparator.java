/*
 * Orders processes alphabetically, ignoring case, by application label or by process name when no
 * label was found; TaskKillerFragment starts with this order.
 */
package unnamed;

import java.util.Comparator;

class AlphaComparator implements Comparator<ProcessInfo> {

    @Override
    public int compare(final ProcessInfo lhs, final ProcessInfo rhs) {
        return compareLabels(lhs, rhs);
    }

    public int compareLabels(final ProcessInfo first, final ProcessInfo second) {
        // Example: "camera" against "Browser" compares as "camera" against "browser", so "Browser"
        // sorts first.
        return first.getLabelOrName().compareToIgnoreCase(second.getLabelOrName());
    }
}
