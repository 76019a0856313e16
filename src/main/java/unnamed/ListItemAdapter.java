package unnamed;

/**
 * Marks the adapters of simple list rows (RowHolder). It has no methods.
 */
public interface ListItemAdapter {
}
