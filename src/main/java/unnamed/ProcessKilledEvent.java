package unnamed;

/**
 * Bus event: A process was killed: the task list reloads.
 */
public class ProcessKilledEvent {
}
