/*
 * Stand-in for RootTools 2.x (not served by any registry): a captured command meant for a root shell.
 */
package unnamed;

public class RootCommand extends CommandCapture {
    public RootCommand(int id, String... commands) {
        super(id, commands);
    }
}
