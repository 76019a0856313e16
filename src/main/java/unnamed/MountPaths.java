/*
 * Finds which block devices back /system, /data and /cache by scanning the mount table RootTools
 * reports, keeping only each device's canonical file name. detect is how an instance gets filled;
 * any failure returns an instance whose paths are all null. matches treats any null path as a
 * mismatch, so a failed detection never equals another set of paths.
 */
package unnamed;

import android.util.Log;

import com.stericson.RootTools.exceptions.RootToolsException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Holds mount file system paths of minimal storages like system, data and cache
 */
public class MountPaths implements StoragePaths {
	private String	systemPath;
	private String	dataPath;
	private String	cachePath;

	/**
	 * Detect paths of /system, /data and /cache storages
	 * 
	 * @return An instance of MountPaths with minimal informations
	 */
	public static MountPaths detect() {

		try {
			// Every failure while reading the mounts is logged and falls through to the instance
			// with null paths below.
			ArrayList<Mount> mounts = RootTools.getMounts();
			return new MountPaths().parseMounts(mounts);
		}
		catch (RootToolsException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (TimeoutException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// fail safe, with null values
		return new MountPaths();
	}

	/**
	 * Later entries win: if a mount point appears twice, the last matching entry in the list sets
	 * the path; mount points that are never found stay null.
	 */
	private MountPaths parseMounts(List<Mount> mounts) {

		// iterating on all mounts to get the three important
		for (Mount mount : mounts) {
			// The device path is reduced by canonicalName, so symlinked aliases of one device give
			// the same name.
			String storagePath = mount.getDevice().getAbsolutePath();
			String mountPoint = mount.getMountPoint().getAbsolutePath();

			if (mountPoint.equals("/system")) {
				this.systemPath = canonicalName(storagePath);
			}
			else if (mountPoint.equals("/cache")) {
				this.cachePath = canonicalName(storagePath);
			}
			else if (mountPoint.equals("/data")) {
				this.dataPath = canonicalName(storagePath);
			}
		}

		return this;
	}

	private String canonicalName(String name) {
		String canonicalName;

		try {
			File file = new File(name);
			// Resolves symlinks and keeps only the last path element; for example a link
			// /dev/block/x pointing to /dev/block/mmcblk0p5 gives mmcblk0p5.
			canonicalName = new File(file.getCanonicalPath()).getName();
		}
		catch (IOException e) {
			canonicalName = new File(name).getName(); // same as above without canonical path (fail-safe)
		}

		return canonicalName;
	}

	@Override
	public String getSystem() {
		return this.systemPath;
	}

	@Override
	public String getData() {
		return this.dataPath;
	}

	@Override
	public String getCache() {
		return this.cachePath;
	}

	/**
	 * Returns true only when all three paths are set on both sides and each pair is equal by
	 * content.
	 */
	public boolean matches(StoragePaths other) {
		if (other == null || other.getCache() == null || other.getData() == null || other.getSystem() == null
				|| this.getCache() == null || this.getData() == null || this.getSystem() == null) {
			return false;
		}

		// contentEquals compares characters, so equal names held in different String objects still
		// match.
		boolean result = this.getData().contentEquals(other.getData())
				&& this.getCache().contentEquals(other.getCache())
				&& this.getSystem().contentEquals(other.getSystem());

		if (result) {
			Log.d("erreur de merde", this.getData() + other.getData() + this.getCache() + other.getCache()
					+ this.getSystem() + other.getSystem());
		}

		return result;
	}
}
