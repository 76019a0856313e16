/*
 * Stand-in for RootTools 2.x (not served by any registry): runs commands for real through the "su"
 * found on the PATH (on this machine the phone stand-in in stubs/phone) and reads /proc/mounts.
 */
package unnamed;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.exceptions.RootToolsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RootTools {

    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        // Only an executable su on the PATH is checked here; RootTools opens the root shell itself
        // and throws RootDeniedException when su refuses it.
        if (root && !isRootAvailable()) {
            throw new RootDeniedException("no su binary on the PATH");
        }
        return new Shell(root ? "su" : "sh");
    }

    public static List<String> sendShell(String command, int timeout) throws IOException, RootToolsException, TimeoutException {
        CommandCapture capture = new CommandCapture(0, command);
        try {
            getShell(true).add(capture);
            if (!waitFor(capture, timeout)) {
                throw new TimeoutException("command did not finish in " + timeout + " ms: " + command);
            }
        } catch (RootDeniedException e) {
            throw new RootToolsException(e.getMessage());
        } catch (InterruptedException e) {
            throw new RootToolsException(e.getMessage());
        }
        List<String> lines = new ArrayList<String>();
        for (String line : capture.toString().split("\n")) {
            if (line.length() > 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static boolean waitFor(final Command command, int timeout) throws InterruptedException {
        final boolean[] done = new boolean[1];
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    command.waitForFinish();
                    done[0] = true;
                } catch (InterruptedException ignore) {
                }
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(timeout);
        waiter.interrupt();
        return done[0];
    }

    public static ArrayList<Mount> getMounts() throws Exception {
        ArrayList<Mount> mounts = new ArrayList<Mount>();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                if (fields.length >= 2) {
                    mounts.add(new Mount(new File(fields[0]), new File(fields[1])));
                }
            }
        } finally {
            reader.close();
        }
        return mounts;
    }

    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessGiven() {
        try {
            return sendShell("id", 10000).toString().contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean remount(String path, String mountType) {
        try {
            // The path goes to mount exactly as given, while RootTools' remount first finds the
            // mount point that holds the path and remounts that.
            RootCommand command = new RootCommand(0, "mount -o remount," + mountType + " " + path);
            return getShell(true).add(command).waitForFinish() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean killProcess(String processName) {
        StringBuilder pids = new StringBuilder();
        File[] entries = new File("/proc").listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.getName().matches("\\d+") && processName.equals(commandName(entry))) {
                    pids.append(' ').append(entry.getName());
                }
            }
        }
        if (pids.length() == 0) {
            return false;
        }
        try {
            return getShell(true).add(new RootCommand(0, "kill -9" + pids)).waitForFinish() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String commandName(File processDir) {
        try {
            byte[] cmdline = java.nio.file.Files.readAllBytes(new File(processDir, "cmdline").toPath());
            int end = 0;
            while (end < cmdline.length && cmdline[end] != 0) {
                end++;
            }
            return new String(cmdline, 0, end, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
