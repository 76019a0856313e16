package unnamed;

/**
 * Marks an adapter that supplies the pinned header of a ListViewWithHeadSection.
 */
public interface HeadAdapter {
}
