package unnamed;

import com.google.common.base.Predicate;

import java.io.File;

/**
 * Raw Predicate: apply casts every element to DownloadRecord, so any other type throws
 * ClassCastException. Source names resolve against directory.
 */
class FileExistsPredicate implements Predicate {
	private final File directory;

	FileExistsPredicate(final File directory) {
		this.directory = directory;
	}

	@Override
	public boolean apply(final Object input) {
		return fileExists((DownloadRecord) input);
	}

	public boolean fileExists(final DownloadRecord record) {
		return new File(directory, record.getSourceName()).exists();
	}

}
