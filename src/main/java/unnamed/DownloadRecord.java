package unnamed;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Keeps track of a download
 */
public class DownloadRecord {

	private String	packageName;
	private String	title;
	private String	version;
	private String	checksum;
	private boolean	enabled;
	private long	fileSize;
	private long	size;
	private String	path;
	private String	url;

	private boolean	detailsLoaded	= false;
	private static Type recordType;

	public DownloadRecord(String packageName, String title, long size, String path, boolean enabled) {
		this.packageName = packageName;
		this.title = title;
		this.path = path;
		this.enabled = enabled;
		this.size = size;
	}

	public void setDetails(String version, long fileSize, String url, String checksum) {
		this.detailsLoaded = true;
		this.version = version;
		this.url = url;
		this.fileSize = fileSize;
		this.checksum = checksum;
	}
	
	public static String toJson(List<DownloadRecord> records) {
		return NetworkUtils.getGson().toJson(records);
	}

	public static List<DownloadRecord> load(String filePath) {
		
		String jsonString = BackupHelper.readFileText(new File(filePath));
		
		return NetworkUtils.getGson().fromJson(jsonString, getRecordType());
	}
	
	private static Type getRecordType () {
		
		if (recordType == null)
			recordType = new DownloadRecordListToken().getType();
		
		return recordType;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersion() {
		return version;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean hasDetails() {
		return detailsLoaded;
	}

}
