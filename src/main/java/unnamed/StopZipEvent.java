package unnamed;

/**
 * Bus event: Asks the running zip to stop.
 */
public class StopZipEvent {
}
