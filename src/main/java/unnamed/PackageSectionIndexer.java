/*
 * Splits the package list into an optional "To update" section covering the first updateCount rows
 * and an "All packages" section for the rest.
 */
package unnamed;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class PackageSectionIndexer implements SectionIndexer {
    private final List<String> sections = new ArrayList<String>();
    private int updateCount = 0;

    @Override
    public Object[] getSections() {
        sections.clear();
        if (this.updateCount > 0) {
            sections.add("To update");
        }
        sections.add("All packages");
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(final int section) {
        // Example with updateCount 3: section 1 starts at position 3, position 2 maps to section 0
        // and position 3 to section 1. With updateCount 0 there is one section, starting at 0.
        if (updateCount == 0 || (section == 0 && updateCount > 0)) {
            return 0;
        }
        return updateCount;
    }

    @Override
    public int getSectionForPosition(final int position) {
        if (updateCount != 0 && position >= updateCount) {
            return 1;
        }
        return 0;
    }
}
