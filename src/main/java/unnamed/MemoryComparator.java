package unnamed;

import java.util.Comparator;

class MemoryComparator implements Comparator<ProcessInfo> {

    @Override
    public int compare(final ProcessInfo lhs, final ProcessInfo rhs) {
        return compareMemory(lhs, rhs);
    }

    public int compareMemory(final ProcessInfo si, final ProcessInfo ii) {
        // Negated so the process using the most memory comes first.
        return new Integer(si.getMemoryBytes()).compareTo(ii.getMemoryBytes()) * -1;
    }
}
