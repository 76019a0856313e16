package unnamed;

/**
 * Bus event: Asks the script execution dialog to close.
 */
public class DismissDialogEvent {
}
