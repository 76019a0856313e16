package unnamed;

/**
 * The list adapters of the row screens (backups, apps, processes).
 */
public interface ItemProvider {
}
