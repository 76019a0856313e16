package unnamed;

/**
 * Bus event: Asks the running cloud upload to stop.
 */
public class StopCloudEvent {
}
