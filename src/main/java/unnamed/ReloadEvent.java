package unnamed;

/**
 * Bus event: Posted when the Backup screen comes back from the cloud selection.
 */
public class ReloadEvent {
}
