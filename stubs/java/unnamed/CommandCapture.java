/*
 * Stand-in for RootTools 2.x CommandCapture (not served by any registry): keeps the output lines.
 */
package unnamed;

public class CommandCapture extends Command {
    private final StringBuilder captured = new StringBuilder();

    public CommandCapture(int id, String... commands) {
        super(id, commands);
    }

    @Override
    public void addOutputLine(int id, String line) {
        captured.append(line).append('\n');
    }

    @Override
    public String toString() {
        return captured.toString();
    }
}
