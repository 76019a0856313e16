/*
 * File filter that accepts only directories, so that listings made with it contain folders only.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

// Accepts only directories
class SubdirectoryFilter implements FileFilter {

	@Override
	public boolean accept(final File dir) {
		// Used by listSubdirectories, so plain files never appear in its result.
		return dir.isDirectory();
	}

}
