package unnamed;

/**
 * Bus event: A backup folder was removed or the storage changed: the backup list reloads.
 */
public class BackupDeletedEvent {
}
