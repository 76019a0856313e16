package unnamed;

/**
 * Marks the adapters of the package list rows. It has no methods.
 */
public interface RowAdapter {
}
