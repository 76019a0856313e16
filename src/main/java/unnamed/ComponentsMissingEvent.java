package unnamed;

/**
 * Bus event: A tool that a script needs is not installed.
 */
public class ComponentsMissingEvent {
}
