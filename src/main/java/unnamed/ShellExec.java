/*
 * Runs a shell command through sh -c. It reads the command's standard output line by line, waits
 * for the process to end, and returns the collected text.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * Runs a command with the normal (non-root) shell.
 */
public class ShellExec {

    /**
     * Runs "sh -c command" and waits for it.
     *
     * @return the standard output lines joined with "\n", "" when the command cannot run
     */
    public static String run(String command) {
        final StringBuilder output = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Using sh -c lets the command string contain pipes and redirections that the shell
            // interprets.
            final Process process = new ProcessBuilder("sh", "-c", command).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator is added only between lines. For example, output "a" and "b" gives
                // "a\nb" with no trailing newline.
                if (output.length() > 0) {
                    output.append("\n");
                }
                output.append(line);
            }
            // The wait happens after standard output has been read to its end.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return output.toString();
    }
}
