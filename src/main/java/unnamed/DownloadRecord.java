/*
 * Records one file of a package and optionally its patch, and stores or reloads a list of such
 * records as JSON through the shared Gson instance. The constructor sets the source fields,
 * setDetails adds the patch fields and marks the record as patched, and load reads a file back
 * using a list Type built once and cached.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Keeps track of a download: one file of a package, and its patch if it has one. The field names
 * are the keys of the stored file list: packageName holds the file name, title the source file
 * name, path the source MD5, enabled whether to unzip; version the patch file name, url the patch
 * MD5, fileSize and checksum the size and MD5 of the patched file.
 */
public class DownloadRecord {

	private String	packageName;
	private String	title;
	private String	version;
	private String	checksum;
	private boolean	enabled;
	private long	fileSize;
	/**
	 * Source file size passed to the constructor.
	 */
	private long	size;
	private String	path;
	private String	url;

	/**
	 * Set only by setDetails, and hasPatch reports it, so a record that never had setDetails
	 * called never counts as patched.
	 */
	private boolean	detailsLoaded	= false;
	/**
	 * Static, so Gson neither writes nor reads it; it caches the list Type across all load calls.
	 */
	private static Type recordType;

	public DownloadRecord(String fileName, String sourceName, long sourceSize, String sourceMd5, boolean unzip) {
		this.packageName = fileName;
		this.title = sourceName;
		this.path = sourceMd5;
		this.enabled = unzip;
		this.size = sourceSize;
	}

	public void setDetails(String patchName, long targetSize, String patchMd5, String targetMd5) {
		this.detailsLoaded = true;
		this.version = patchName;
		this.url = patchMd5;
		this.fileSize = targetSize;
		this.checksum = targetMd5;
	}
	
	/**
	 * Serialises every instance field, detailsLoaded included, so a record read back by load keeps
	 * its hasPatch state.
	 */
	public static String toJson(List<DownloadRecord> records) {
		return NetworkUtils.getGson().toJson(records);
	}

	public static List<DownloadRecord> load(String filePath) {
		
		String jsonString = BackupHelper.readFileText(new File(filePath));
		
		return NetworkUtils.getGson().fromJson(jsonString, getRecordType());
	}
	
	private static Type getRecordType () {
		
		// Built on the first call and reused afterwards.
		if (recordType == null)
			recordType = new DownloadRecordListToken().getType();
		
		return recordType;
	}

	public String getSourceName() {
		return title;
	}

	public String getFileName() {
		return packageName;
	}

	public String getPatchName() {
		return version;
	}

	public boolean isUnzip() {
		return enabled;
	}

	public boolean hasPatch() {
		return detailsLoaded;
	}

}
