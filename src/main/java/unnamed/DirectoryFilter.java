package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Used only by the non-root fallback listing. Dot-named entries are hidden there but not in the
 * shell listing.
 */
class DirectoryFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		String name = file.getName();
		//file exists, it's a directory and it's not hidden
		return file.exists() && file.isDirectory() && (!name.startsWith("."));
	}
}
