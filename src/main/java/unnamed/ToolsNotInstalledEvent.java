package unnamed;

/**
 * Bus event: A backup could not start because the OnAndroid tools are missing.
 */
public class ToolsNotInstalledEvent {
}
