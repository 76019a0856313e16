/*
 * Stand-in for RootTools 2.x Command (not served by any registry): shell lines to run in one shell
 * session; each output line is handed to addOutputLine.
 */
package unnamed;

public abstract class Command {
    final int id;
    final String[] commands;
    private boolean finished;
    private int exitCode = -1;

    public Command(int id, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    public abstract void addOutputLine(int id, String line);

    synchronized void finish(int exitCode) {
        this.exitCode = exitCode;
        this.finished = true;
        notifyAll();
    }

    public synchronized int waitForFinish() throws InterruptedException {
        while (!finished) {
            wait();
        }
        return exitCode;
    }
}
