/*
 * Stand-in for RootTools 2.x Shell (not served by any registry): each added command runs in its own
 * "su" (root) or "sh" process found on the PATH, its lines written to the shell's input.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Shell {
    private final String program;

    Shell(String program) {
        this.program = program;
    }

    public Command add(final Command command) throws IOException {
        final Process process = new ProcessBuilder(program).redirectErrorStream(true).start();
        Writer in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
        for (String line : command.commands) {
            in.write(line + "\n");
        }
        in.write("exit\n");
        in.close();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                int exit = -1;
                try {
                    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = out.readLine()) != null) {
                        command.addOutputLine(command.id, line);
                    }
                    exit = process.waitFor();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    process.destroy();
                }
                command.finish(exit);
            }
        });
        reader.setDaemon(true);
        reader.start();
        return command;
    }
}
