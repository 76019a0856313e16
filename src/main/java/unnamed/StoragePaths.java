/*
 * Abstracts the three storage names so MountPaths.matches can compare against any implementation.
 */
package unnamed;

/**
 * Basic interface to hold storage paths (mount points)
 */
public interface StoragePaths {

	public String getSystem();

	public String getData();

	public String getCache();
}
