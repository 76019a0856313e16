/*
 * Turns delta and patch jobs into command lines for the external deltaexe1 tool and, for
 * single-file patching, runs them through a root shell. The constructor does the work. In "delta"
 * mode it walks a new file or folder, creating patch folders with marker files right away and
 * queuing one encode line per file. In "patch" mode it checks a patch file or folder and queues
 * one decode line per patch file. Queued lines collect in commands and are read back with
 * getCommands, applyPatch is the only path that executes them, and progress is posted to the event
 * bus through log.
 */
package com.sytanex.twoborange3.Fragment.ODelta;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.sytanex.twoborange3.Activities.Main.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BusHolder;
import unnamed.ExecutionEvent;
import unnamed.BackupHelper;
import unnamed.CommandCapture;
import unnamed.RootTools;
import unnamed.FormatUtils;

public class XDeltaHelper {
    final boolean verbose = false;
    final int blockSize = 1024;
    final String mode;
    File manifestFile;
    boolean singleFile;

    int errorCount = 0;
    long originalSize = 0;

    long patchSize = 0;

    /**
     * Moves fileToPatch aside, runs the decode against the moved copy with the original path as
     * output, and removes the copy on success. On any failure the partial output is deleted and
     * the copy renamed back before the exception is rethrown; if the first rename fails, nothing
     * is patched and the method returns normally.
     */
    public static void applyPatch(File patch, File fileToPatch) throws Exception {
        List<String> commandLine = new ArrayList<String>();
        commandLine.add("patch");

        final String originalAbsolutePath = fileToPatch.getPath();
        String originalName = fileToPatch.getName();
        // Reserves a unique name in the same folder, so the rename stays on one file system, then
        // deletes the empty file so the rename has a free destination.
        File temporaryFile = File.createTempFile("temp", null, fileToPatch.getParentFile());
        temporaryFile.delete();

        if (fileToPatch.renameTo(temporaryFile)) {
            try {
                // The arguments are patch, old copy, destination, matching patch mode in the
                // constructor; because the original was just renamed away, runPatch's rule that a
                // single-file destination must not exist holds.
                commandLine.add(patch.getPath());
                commandLine.add(temporaryFile.getPath());
                commandLine.add(originalAbsolutePath);
                // the helper only builds the deltaexe1 command: it runs here, before the old file goes
                String[] commands = new XDeltaHelper(commandLine.toArray(new String[]{})).getCommands();
                // A non-zero status from waitForFinish counts as failure and triggers the restore
                // below.
                if (RootTools.getShell(true).add(new CommandCapture(0, commands)).waitForFinish() != 0)
                    throw new IOException("Patch could not be applied: " + patch);

                if (!temporaryFile.delete())
                    Log.d("TAG 2borange", "WARNING. Old file could not be deleted: " + fileToPatch);
                Log.d("TAG 2borange", "Success!");
            } catch (Exception e) {
                // restore the original file
                if (temporaryFile.exists()) {
                    new File(originalAbsolutePath).delete();
                    temporaryFile.renameTo(new File(originalAbsolutePath));
                }
                throw e;
            }
        }
    }

    private List<String> commands = new ArrayList<String>();

    /**
     * mkdir fails if the patch folder already exists or its parent is missing, which aborts the
     * walk. Every patch folder gets the marker file, and entries are sorted so the queue order is
     * stable; listFiles returns null for an unreadable folder, which makes the sort throw.
     */
    private void createDirectoryPatch(File oldDirectory, File newDirectory, File patchDirectory) throws IOException {
        log("Directory: " + newDirectory);

        failIf(!patchDirectory.mkdir(), "Patch directory could not be made.");

        log("Made patch directory: " + patchDirectory);
        writeFile(new File(patchDirectory, "obdir_check_do_not_delete"), "1");

        File[] fileList = newDirectory.listFiles();
        Arrays.sort(fileList);

        for (File file : fileList) {
            File oldFile = new File(oldDirectory, file.getName());
            File newPatchFile = new File(patchDirectory, file.getName());

            if (!oldFile.exists()) {
                logIf(file.isDirectory(), "\tNew Directory found:" + oldFile);
                logIf(file.isFile(), "\tNew File found:" + oldFile);
            } else
                log("\tModified file: " + file);

            // Entries with no old counterpart still get a line, and createFilePatch then omits the
            // -s source.
            if (file.isDirectory())
                createDirectoryPatch(oldFile, file, newPatchFile);
            else {
                createFilePatch(oldFile, file, newPatchFile);
            }
        }
    }

    /**
     * The result of mkdir is ignored, so an existing destination folder is reused.
     */
    private void applyDirectoryPatch(File patch, File oldDirectory, File newDirectory) {
        newDirectory.mkdir();
        log("Directory: " + newDirectory);

        File[] patchFiles = patch.listFiles();
        Arrays.sort(patchFiles);

        // Markers are skipped and subfolders recurse, while any other file without the .xdelta3
        // suffix aborts with a RuntimeException.
        for (File file : patchFiles) {
            if (file.getName().equals("obdir_check_do_not_delete"))
                continue;

            String filename = file.getName();
            File oldFile = new File(oldDirectory, filename);
            File newFile = new File(newDirectory, filename);

            if (file.isDirectory())
                applyDirectoryPatch(file, oldFile, newFile);
            else if (filename.endsWith(".xdelta3")) {
                // Takes the text before the first ".xdelta3", so "app.apk.xdelta3" targets app.apk
                // in both the old and new folders.
                String target = filename.substring(0, filename.indexOf(".xdelta3"));
                applyFilePatch(file, new File(oldDirectory, target), new File(newDirectory, target));
            } else
                fail("Strange file in patch directory: " + file);
        }
    }

    private void createFilePatch(File oldFile, File newFile, File patchFile) {
        // In folder mode the patch file is the new file's name plus .xdelta3 beside the given
        // path, while a single-file job writes to patchFile as given.
        if (!singleFile)
            patchFile = new File(patchFile.getParentFile(), newFile.getName() + ".xdelta3");

        // determine memory to use for xdelta3
        ActivityManager activityManager = (ActivityManager) Singleton.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The activity from Singleton.getActivity() must be available whenever a file patch is
        // queued.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // 64MB or 32MB?
        long mem = 33554432L;
        // Devices with more than 256 MiB of total memory get the 64 MiB buffer, and all others get
        // 32 MiB.
        if (memoryInfo.totalMem > 268435456L) {
            mem = 67108864L;
        }

        List<String> commandLine = new ArrayList<String>();
        commandLine.addAll(Arrays.asList("deltaexe1", "-vv", "-B", String.valueOf(mem)));

        // Only a regular old file becomes the -s source; otherwise the new file is encoded on its
        // own.
        if (oldFile.exists() && oldFile.isFile()) {
            commandLine.add("-s");
            commandLine.add(oldFile.getAbsolutePath());
        }

        commandLine.add(newFile.getAbsolutePath());
        commandLine.add(patchFile.getAbsolutePath());

        commands.add(FormatUtils.joinListWithSpaces(commandLine));
        log("Created patch: " + patchFile);

        originalSize += newFile.length();
        patchSize += patchFile.length();
    }

    private void logStatistics() {
        // Guards the division; with integer arithmetic, 2048000 bytes against a 512000-byte patch
        // logs 2000 KB, 500 KB and 25 %.
        if (originalSize > 0) {
            log("Original Dimensions:" + (originalSize / 1024) + " KB");
            log("ODelta: " + (patchSize / 1024) + " KB");
            log("Shrunk: " + ((patchSize * 100) / originalSize) + " %");
        }
    }

    /**
     * Creates the delta between the old and the new content
     *
     * @param newFile   the folder with the new content
     * @param oldFile   the folder with the old content
     * @param patchFile the patch folder where we will output our patch
     * @throws IOException
     */
    private void createPatch(File oldFile, File newFile, File patchFile) throws IOException {
        failIf(false,
                "I could not delete the old newfile manifest '" + manifestFile + "'");

        // Only a folder job refuses an existing patch path, since createDirectoryPatch must create
        // it.
        failIf(newFile.isDirectory() && patchFile.exists(), "Patch already exists: '" + patchFile.getPath() + "'");

        try {
            if (newFile.isDirectory()) {
                createDirectoryPatch(oldFile, newFile, patchFile);
                writeFile(new File(patchFile, "obdir_check_do_not_delete"), "1");
            } else
                createFilePatch(oldFile, newFile, patchFile);

            log("xdelta completed!\n\n");
            logStatistics();
        } catch (Exception e) {
            // A failed folder job removes the partial patch tree, so a retry does not hit the
            // exists check above.
            if (patchFile.isDirectory())
                BackupHelper.deleteRecursively(patchFile);
            throw e;
        }
    }


    /**
     * Builds the xdelta commands for the given mode, "delta" or "patch"
     *
     * @param args mode followed by three paths
     * @throws IOException
     */
    public XDeltaHelper(String[] args) throws IOException {
        // args[0] is matched case-insensitively, and any mode other than delta or patch queues
        // nothing. Both modes expect three paths after it, else an ArrayIndexOutOfBoundsException
        // is thrown.
        mode = args[0];

        if (mode.equalsIgnoreCase("delta")) {
            File oldFile = new File(args[1]);
            File newFile = new File(args[2]);
            File patchFile = new File(args[3]);

            singleFile = newFile.isFile();
            manifestFile = new File(patchFile + "new_files_list.txt");

            createPatch(oldFile, newFile, patchFile);
        } else if (mode.equalsIgnoreCase("patch")) {
            File patchDirectory = new File(args[1]);
            File oldFolder = new File(args[2]);
            File destination = new File(args[3]);

            singleFile = patchDirectory.isFile();
            // The marker sits inside the patch folder and is checked only when that path is a
            // folder.
            File patchSuccessFile = new File(patchDirectory, "obdir_check_do_not_delete");

            runPatch(patchSuccessFile, destination, patchDirectory, oldFolder);
        }
    }

    /**
     * The provided patch folder is applied to the oldFolder. The output is written
     * to newFolder.
     *
     * @param patchSuccessFile the file that indicates the patch was made successfully
     * @param newFolder        the folder to which the final content will be written
     * @param patchDirectory   the patch directory or patch file
     * @param oldFolder        the old directory or old file
     */
    private void runPatch(File patchSuccessFile, File newFolder, File patchDirectory, File oldFolder) {
        // Checks run in order: a folder without the marker fails first, then a missing path. For a
        // single patch file the destination must not exist yet, while an existing destination
        // folder only logs a warning.
        failIf(patchDirectory.isDirectory() && !patchSuccessFile.exists(),
                "No 'success' marker found in patch directory");
        failIf(!patchDirectory.exists(), "No patch file found here: " + patchDirectory);
        failIf(patchDirectory.isFile() && newFolder.exists(), "The patched file must not exist: " + newFolder);
        logIf(newFolder.exists(), "Warning: destination directory already exists");

        if (patchDirectory.isDirectory())
            applyDirectoryPatch(patchDirectory, oldFolder, newFolder);

        else if (patchDirectory.isFile())
            applyFilePatch(patchDirectory, oldFolder, newFolder);

        logIf(errorCount == 0, "Patch completed!");
        logIf(errorCount != 0, "Patch completed with error");
    }

    private void applyFilePatch(File patchDirectory, File oldFolder, File newFolder) {
        logIf(oldFolder.exists(), "Patching old file '" + oldFolder + "' to new file: " + newFolder);
        logIf(!oldFolder.exists(), "Creating new file: " + newFolder);

        List<String> commandLine = new ArrayList<String>();
        // Builds the decode line, adding the -s source only when the old path is a regular file.
        commandLine.addAll(Arrays.asList("deltaexe1", "-vv", "-d", "-q", "-D", "-R"));

        if (oldFolder.exists() && oldFolder.isFile()) {
            commandLine.add("-s");
            commandLine.add(oldFolder.getAbsolutePath());
        }

        commandLine.add(patchDirectory.getAbsolutePath());
        commandLine.add(newFolder.getAbsolutePath());
        Log.d("TAG 2borange", "Patching '" + oldFolder + "' with '" + patchDirectory + "' and result in '" + newFolder + "'");

        commands.add(FormatUtils.joinListWithSpaces(commandLine));
    }

    public String[] getCommands() {
        // Returns a new array each time and the queue keeps its lines, so repeated calls give the
        // same commands, which are also logged one per line.
        String[] commandArray = commands.toArray(new String[commands.size()]);
        log(FormatUtils.joinArrayWithNewlines(commandArray));
        return commandArray;
    }

    /**
     * Convenience method to write output file
     *
     * @param file
     * @param text
     * @throws IOException
     */
    public void writeFile(File file, String text) throws IOException {
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // Uses the platform default charset, and the stream is closed even when the write
            // throws.
            stream.write(text.getBytes());
        } finally {
            if (stream != null)
                stream.close();
        }
    }

    /**
     * Fails when the condition is true
     *
     * @param condition
     * @param msg
     */
    protected static void failIf(boolean condition, String msg) {
        if (condition)
            fail(msg);
    }

    // Stop execution with the given message
    protected static void fail(String msg) {
        // The exception is unchecked, so callers such as runPatch need no throws clause, and it
        // travels up through the constructor.
        throw new RuntimeException(msg);
    }

    /**
     * Logs the message when the condition is true
     *
     * @param condition
     * @param msg
     */
    private void logIf(boolean condition, String msg) {
        if (condition)
            log(msg);
    }

    /**
     * Posts the message as an execution event on the bus.
     *
     * @param msg
     */
    private void log(String msg) {
        BusHolder.getBus().post(new ExecutionEvent(false, msg));
    }

    /**
     * @param args
     * @throws Exception
     */
    public static void main(String... args) throws Exception {
        // --applypatch needs at least a patch path and a target path, and extra arguments are
        // ignored; any other input goes whole to the constructor as mode and paths.
        if (args.length > 2 && args[0].equalsIgnoreCase("--applypatch")) {
            /*
             * Format: --applypatch [patchfile] [fileToPatch]
             */
            String[] rest = Arrays.copyOfRange(args, 1, args.length);
            File patchFile = new File(rest[0]);
            File fileToPatch = new File(rest[1]);

            applyPatch(patchFile, fileToPatch);
        } else
            new XDeltaHelper(args);
    }
}
