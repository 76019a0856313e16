/*
 * Builds the folder paths used for recovery backups and runs root shell tasks around them:
 * installing the busybox binary, opening permissions under /data/media and merging backup folders.
 * BackupOptions.isTwrpMode picks between the TWRP/BACKUPS layout and the clockworkmod layout, and
 * every path starts from getStorageRoot. Two results are cached in static fields for the whole
 * process: the clockworkmod root, refreshed whenever the storage root changes, and the TWRP device
 * subfolder, computed once.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class BackupPaths extends BackupHelper {
	
	/**
	 * twrpSubDir is set on the first getTwrpBackupPath call and never reset here; cwmBackupRoot
	 * counts only while lastStorageRoot equals the current storage root.
	 */
	private static String twrpSubDir, cwmBackupRoot;
	private static String lastStorageRoot = "";

	public static String getBackupPath(final Context context) {
		final Context appContext = context.getApplicationContext();
		final BackupOptions options = new BackupOptions(appContext);
		return options.isTwrpMode() ? getTwrpBackupPath(appContext) : getCwmBackupPath(appContext);
	}
	
	public static String getCwmBackupPath(final Context context){
		return resolveCwmRoot(context) + "clockworkmod/backup/";
	}

	/**
	 * Uses /data/media/ only when its clockworkmod backup folder exists and a probe file under the
	 * storage root reads the same as the one under /data/media/0/; otherwise the storage root
	 * itself is returned.
	 */
	public static String resolveCwmRoot(final Context context) {
		final String root = getStorageRoot(context);
		String result;
		// The result is cached as long as the storage root stays the same
		if (!TextUtils.isEmpty(cwmBackupRoot) && lastStorageRoot.equals(root)) {
			result = cwmBackupRoot;
		} else {
			lastStorageRoot = root;
			if (!new File("/data/media/clockworkmod/backup/").exists()) {
				cwmBackupRoot = root;
			} else {
				final boolean isSame = isSameContent(new File(root + "clockworkmod/backup/", "cwm_test_path"),
						new File("/data/media/0/clockworkmod/backup/", "cwm_test_path"));
				if (isSame) {
					cwmBackupRoot = "/data/media/";
				} else {
					cwmBackupRoot = root;
				}
			}
			result = cwmBackupRoot;
		}
		return result;
	}

	/**
	 * When f1 is missing, a random number string is written into it first, then f2's text is
	 * compared with f1's; readFileText gives an empty string on failure, so an unreadable f2 never
	 * matches a freshly written f1.
	 */
	protected static boolean isSameContent(final File f1, final File f2) {
		String content1;
		if (!f1.exists()) {
			content1 = String.valueOf(Math.random() * 10);
			writeFile(f1.getAbsolutePath(), content1, false);
		} else {
			content1 = readFileText(f1);
		}
		return readFileText(f2).equals(content1);
	}

	/**
	 * Any failure of the root shell is only printed, so callers get no signal.
	 */
	public static void fixPermissions() {
		try {
			final RootCommand fixPermission = new RootCommand(0, "chmod -R 777 /data/media/", "chmod -R 777 /data/media/0/",
					"chmod -R 777 /data/media/clockworkmod/");
			RootTools.getShell(true).add(fixPermission).waitForFinish();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		} catch (final RootDeniedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Transfer each backup folder of /data/media/0/clockworkmod/backup/ into /data/media/clockworkmod/backup/
	 */
	public static void mergeBackupFolders() {
		final File from = new File("/data/media/0/clockworkmod/backup/");
		final File to = new File("/data/media/clockworkmod/backup/");
		// Runs only when both folders exist; top-level plain files are skipped, copyDirectory
		// merges into folders already there, and a failed copy is printed while the loop goes on.
		if (from.exists() && to.exists()) {
			final File[] list = from.listFiles();
			if (list != null) {
				for (final File f : list) {
					if (f.isDirectory()) {
						final String dirName = f.getName();
						final File dirPath = new File(to, dirName);
						try {
							FileUtils.copyDirectory(f, dirPath);
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * TWRP Path on the storage root, in a sub folder named after the device id
	 * 
	 * @return TWRP Backup Folder
	 */
	public static String getTwrpBackupPath(final Context context) {
		final String root = getStorageRoot(context);
		final String twrp = root + "TWRP/BACKUPS/";
		// Uses the stored id when valid, otherwise asks the onandroid command; a valid reply is
		// saved and an invalid one clears the stored id, yet the subfolder is still named after
		// that reply. For example, the fallback 0000000000000000 gives
		// TWRP/BACKUPS/0000000000000000/.
		if (twrpSubDir == null) {
			final BackupOptions options = new BackupOptions(context);
			String deviceId = options.getDeviceId();
			if (isInvalidDeviceId(deviceId)) {
				deviceId = DeviceInfo.readOnAndroidDeviceId();
				if (isInvalidDeviceId(deviceId)) {
					options.setDeviceId("");
				} else {
					options.setDeviceId(deviceId);
				}
				twrpSubDir = deviceId + "/";
			} else {
				twrpSubDir = deviceId + "/";
			}
		}
		return twrp + twrpSubDir;
	}

	/**
	 * The all-zero value is what readOnAndroidDeviceId returns when its command fails.
	 */
	private static boolean isInvalidDeviceId(final String deviceId) {
		return TextUtils.isEmpty(deviceId) || deviceId.equals("0000000000000000") || deviceId.contains(" ");
	}

	public static String getBackupFolder(final Context context) {
		return new BackupOptions(context).isTwrpMode() ? getStorageRoot(context) : resolveCwmRoot(context);
	}

	/**
	 * Provide folder where we will put zipped backups
	 * 
	 * @return folder of the zipped backups
	 */
	public static String getZippedBackupPath(final Context context) {
		final String rootPath = getStorageRoot(context);
		final BackupOptions options = new BackupOptions(context);
		// With root /sdcard/ this gives /sdcard/TWRP/BACKUPS/backupZipped/ in TWRP mode, else
		// /sdcard/clockworkmod/backupZipped/.
		final String recovery = options.isTwrpMode() ? "TWRP/BACKUPS/" : "clockworkmod/";
		return rootPath + recovery + "backupZipped/";
	}

	/**
	 * Overwrites the binary at getBusyboxPath, where openFileOutput("busybox") writes, then sets
	 * its mode as root; true only if every step ran without an exception.
	 */
	public static boolean installBusybox(final Context context) {
		try {
			final String myBusBoxPath = getBusyboxPath(context);
			final File file = new File(myBusBoxPath);
			if (file.exists()) {
				file.delete();
			}
			final FileOutputStream fos = context.openFileOutput("busybox", Context.MODE_PRIVATE);
			InputStream in = null;
			try {
				in = context.getAssets().open("busybox-linus");
				IOUtils.copy(in, fos);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(fos);
			}
			final RootCommand cmd = new RootCommand(0, "chmod 655 " + myBusBoxPath);
			RootTools.getShell(true).add(cmd).waitForFinish();
			return true;
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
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

	public static boolean isBusyboxInstalled(final Context context) {
		final File file = new File(getBusyboxPath(context));
		// The file must have exactly this byte length, not merely exist.
		return file.exists() && file.length() == 1165484;
	}

	public static String getBusyboxPath(final Context context) {
		return context.getFilesDir() + "/busybox";
	}

	public static String getPartitionLayoutPath(final Context context) {
		return getExternalFilesRoot(context) + "partlayout4nandroid";
	}

	public static String getStorageRoot(final Context context) {
		final BackupOptions options = new BackupOptions(context);
		String path = options.getStoragePath();
		if (TextUtils.isEmpty(path)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path + "/";
	}

	/**
	 * Return the last backup folder in name order
	 * 
	 * @param inputBackupFolder folder containing the backups
	 * @return the last backup folder, or null if there is none
	 */
	public static File getLatestBackup(final File inputBackupFolder) {
		final File[] backups = BackupHelper.listSubdirectories(inputBackupFolder);
		File latestBackupFile = null;
		// listSubdirectories returns only folders, sorted by name, and an empty array instead of
		// null, so b2 is returned out of b1 and b2, and an empty folder gives null.
		if (backups != null && backups.length > 0) {
			if (backups[backups.length - 1].isDirectory()) {
				latestBackupFile = backups[backups.length - 1];
			}
		}
		return latestBackupFile;
	}

	protected BackupPaths() {
		super(null, 0);
	}
}
