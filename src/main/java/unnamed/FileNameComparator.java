/*
 * Sorts files by name without regard to case. For example, "apple" comes before "Banana", whereas
 * plain compareTo would put "Banana" first.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case.
 */
class FileNameComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
