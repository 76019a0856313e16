/*
 * Orders processes by memory use, largest first, for the task list's sort by size.
 */
package unnamed;

import java.util.Comparator;

class MemoryComparator implements Comparator<ProcessInfo> {

    @Override
    public int compare(final ProcessInfo lhs, final ProcessInfo rhs) {
        return compareMemory(lhs, rhs);
    }

    public int compareMemory(final ProcessInfo first, final ProcessInfo second) {
        // Negating turns ascending into descending: 4096 against 1024 gives 1, negated to -1, so
        // 4096 sorts first.
        return Integer.valueOf(first.getMemoryBytes()).compareTo(second.getMemoryBytes()) * -1;
    }
}
