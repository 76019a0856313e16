package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.stericson.RootTools.exceptions.RootDeniedException;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Per-package backup files live under getExternalFilesRoot()/<packageId>/. The static members are
 * shared path and file utilities.
 */
public class BackupHelper {
	
	private final int packageId;
	private Context appContext;

	public BackupHelper(final Context context, final int packageId) {
		this.packageId = packageId;
		appContext = context.getApplicationContext();
	}

	/**
	 * Return an array with all sub directory
	 *
	 * @param parentFolder The parent folder we explore
	 * @return Will return the list of subfolders, sorted by name
	 */
	public static File[] listSubdirectories(final File parentFolder) {
		// listFiles gives null for a missing or unreadable folder. That becomes an empty array, so
		// callers never get null. Sorting orders Files by path name.
		File[] subdirs = parentFolder.listFiles(new SubdirectoryFilter());
		if (subdirs != null) {
			Arrays.sort(subdirs);
		} else {
			subdirs = new File[0];
		}
		return subdirs;
	}

	/**
	 * Remount mount point passed in parameter in read-only mode
	 *
	 * @param mountPoint string mount point
	 */
	public static boolean remountReadOnly(final String mountPoint) {
		return remount(mountPoint, "ro");
	}

	/**
	 * Remount mount point passed in parameter in read-write mode
	 *
	 * @param mountPoint string mount point
	 */
	public static boolean remountReadWrite(final String mountPoint) {
		return remount(mountPoint, "rw");
	}

	/**
	 * Any exception from RootTools.remount is swallowed and reported as false.
	 */
	private static boolean remount(final String mountPoint, final String targetState) {
		boolean remountSuccess = false;
		try {
			remountSuccess = RootTools.remount(mountPoint, targetState);
		} catch (final Exception ignore) {
		}
		return remountSuccess;
	}
	
	public boolean ensureBackupDir() {
		final File backupDir = new File(getBackupDir());
		// True if the folder already exists or could be created together with missing parents.
		return backupDir.isDirectory() || backupDir.mkdirs();
	}
	/**
	 * Check if backup script exist
	 *
	 * @return true if a script has been created
	 */
	public boolean hasScript() {
		return new File(getBackupDir(), "script.txt").exists();
	}

	/**
	 * Returns null, not an empty list, when the file cannot be read.
	 */
	public static List<String> readLines(final File file) {
		List<String> res = null;
		try {
			res = Files.readLines(file, Charsets.UTF_8);
		} catch (final IOException ignore) {
		}
		return res;
	}

	/**
	 * Read errors yield "" so callers can compare content without a null check.
	 */
	public static String readFileText(final File file) {
		String content;
		try {
			content = Files.toString(file, Charsets.UTF_8);
		} catch (final IOException e) {
			e.printStackTrace();
			content = "";
		}
		return content;
	}

	/**
	 * Each call gets its own thread, so two async writes to one path have no guaranteed order.
	 */
	public static void writeFileAsync(final String outputFilePath, final String fileContent, final boolean append) {
		new Thread(new FileWriteTask(outputFilePath, fileContent, append)).start();
	}

	/**
	 * Creates the file first when missing. IO errors are dropped, so callers cannot tell whether
	 * the write happened.
	 */
	public static void writeFile(final String outputFilePath, final String fileContent, final boolean append) {
		final File outputFile = new File(outputFilePath);
		try {
			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}
			FileUtils.writeStringToFile(outputFile, fileContent, Charsets.UTF_8, append);
		} catch (final IOException ignore) {
		}
	}

	/**
	 * Appends to the shared log file; failures are ignored.
	 */
	public static void appendLog(final Context context, final String fileContent) {
		try {
			FileUtils.writeStringToFile(getLogFile(context), fileContent, Charsets.UTF_8, true);
		} catch (final IOException ignore) {
		}
	}

	public static String getOdeltaPatchDir(final Context context) {
		return BackupPaths.getStorageRoot(context) + "ODELTA/patch/";
	}

	public static String getOdeltaRebuiltDir(final Context context) {
		return BackupPaths.getStorageRoot(context) + "ODELTA/rebuilt/";
	}

	/**
	 * Find root of storage external usable to read and write files
	 *
	 * @param context
	 * @return root folder
	 */
	public static String getExternalFilesRoot(final Context context) {
		// Falls back to the public Downloads folder when there is no context or no external files
		// dir.
		File file = null;
		if (context != null) {
			file = context.getExternalFilesDir(null);
		}
		if (file == null) {
			file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return file.getAbsolutePath() + "/";
	}

	public static String getLogFilePath(final Context context) {
		return getExternalFilesRoot(context) + "2borange.log";
	}

	public static File getLogFile(final Context context) {
		return new File(getLogFilePath(context));
	}

	/**
	 * Return the backup directory for the <code>packageId</code> of this helper.
	 *
	 * @return backup directory path
	 */
	public String getBackupDir() {
		// e.g. packageId 42 gives "<external files root>42/".
		return BackupHelper.getExternalFilesRoot(appContext) + packageId + "/";
	}

	public String getScriptPath() {
		return getBackupDir() + "script.txt";
	}

	public String getFileListPath() {
		return getBackupDir() + "list_of_files.txt";
	}

	public static String getServerWebPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "server.web";
	}

	/**
	 * Delete all content of backup folders
	 */
	public void deleteBackupDir() {
		deleteRecursively(new File(getBackupDir()));
	}

	/**
	 * Children are deleted before their parent because a non-empty directory cannot be deleted.
	 * Failed deletes are ignored.
	 */
	public static void deleteRecursively(final File fileOrDirectory) {
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory()) {
				final File[] files = fileOrDirectory.listFiles();
				if (files != null && files.length > 0) {
					for (File child : files) {
						deleteRecursively(child);
					}
				}
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * True means the root command finished, not that the path is gone.
	 */
	public static boolean deleteWithRoot(final Context context, final String pathFromRoot) {
		try {
			final RootCommand cmd = new RootCommand(0, BackupPaths.getBusyboxPath(context) + " rm -Rf " + pathFromRoot);
			RootTools.getShell(true).add(cmd).waitForFinish();
			return true;
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		} catch (final RootDeniedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Return true only if the package (for a given package name) is installed on the device.
	 */
	public static boolean isPackageInstalled(final Context context, final String packageName) {
		final PackageManager packageManager = context.getApplicationContext().getPackageManager();
		boolean isInstalled = true;
		try {
			// Only whether the lookup throws matters; the returned info is discarded.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (final PackageManager.NameNotFoundException ignore) {
			isInstalled = false;
		}
		return isInstalled;
	}
}
