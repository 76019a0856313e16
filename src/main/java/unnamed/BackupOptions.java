/*
 * Typed access to the backup preferences held by PreferencesStore, each value under one of the
 * KEY_ constants. The backup mode is stored as a string and compared against the MODE_ constants
 * and the R.array.BackupValues list. For advanced mode, getAdvancedOption walks two parallel
 * arrays and builds a string of partition letters from the matching check boxes. Setters write
 * single values back, and getStoragePath and getDefaultName supply fallbacks or fresh values
 * instead of stored ones.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sytanex.twoborange3.R;

/**
 * Options of the onandroid backup: the mode, the TWRP settings, the partitions of the advanced mode
 * and the storage, as stored by the backup preference screens.
 */
public class BackupOptions extends PreferencesStore {

    /**
     * Values of R.array.BackupValues, one per backup mode.
     */
    public static final String MODE_OLD = "old";
    public static final String MODE_INCREMENTAL = "incremental";
    public static final String MODE_SPLIT = "split";
    public static final String MODE_TWRP = "twrp";

    /**
     * Values are read by these exact keys, so renaming a key stops reading what was stored under
     * the old name.
     */
    public static final String KEY_BACKUP_MODE = "backup_mode";
    public static final String KEY_TWRP_COMPRESSION = "backup_twrp_compression";
    public static final String KEY_TWRP_MD5 = "backup_twrp_md5";
    public static final String KEY_ADVANCED = "backup_advanced";
    public static final String KEY_SD_EXT = "backup_sd_ext";
    public static final String KEY_SD_EXT_PATH = "backup_sd_ext_path";
    public static final String KEY_YAFFS_OVERRIDE = "backup_yaffs_override";
    public static final String KEY_SYSTEM_BUSYBOX = "backup_system_busybox";
    public static final String KEY_KEEP_SCREEN_ON = "backup_keep_screen_on";
    public static final String KEY_SIGNAL_END = "backup_signal_end";
    public static final String KEY_STORAGE_PATH = "backup_storage_path";
    public static final String KEY_TWRP_DEVICE_ID = "twrp_device_id";
    public static final String KEY_ONANDROID_VERSION = "onandroid_version";

    /**
     * Check box keys of the advanced mode, parallel to the partition letters of onandroid --advanced.
     */
    static final String[] PARTITION_KEYS = {
            "partition_mmcblk0_start", "partition_boot", "partition_recovery", "partition_wimax",
            "partition_appslog", "partition_system", "partition_data", "partition_cache",
            "partition_datadata", "partition_data_data", "partition_efs", "partition_preload",
            "partition_cust_backup", "partition_flexrom", "partition_custpack", "partition_mobile_info",
            "partition_hp_boot", "partition_android_secure", "partition_sd_ext"};
    /**
     * This array must keep the same length and order as PARTITION_KEYS, because letter i belongs
     * to key i. If this array were shorter, getAdvancedOption would throw
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] PARTITION_LETTERS = {
            "m", "b", "r", "w",
            "l", "s", "d", "c",
            "t", "j", "e", "o",
            "u", "f", "h", "i",
            "p", "a", "x"};

    public BackupOptions(Context context) {
        super(context);
    }

    private String getBackupValue() {
        return loadPreference(KEY_BACKUP_MODE, String.class);
    }

    public void setBackupValue(String value) {
        putPreference(KEY_BACKUP_MODE, value);
    }

    /**
     * Position of the stored mode in R.array.BackupValues, 0 when none is stored.
     */
    public int getSelectedBackupIndex() {
        // Example: a stored value equal to the third array entry gives 2. A stored value that
        // appears nowhere in the array also gives 0.
        final String[] values = getContext().getResources().getStringArray(R.array.BackupValues);
        final String value = getBackupValue();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    public boolean isOldMode() {
        // The constant comes first in equals, so a missing value gives false instead of an
        // exception; the other mode checks work the same way.
        return MODE_OLD.equals(getBackupValue());
    }

    public boolean isIncrementalMode() {
        return MODE_INCREMENTAL.equals(getBackupValue());
    }

    public boolean isSplitMode() {
        return MODE_SPLIT.equals(getBackupValue());
    }

    public boolean isTwrpMode() {
        return MODE_TWRP.equals(getBackupValue());
    }

    public boolean isCompressionEnabled() {
        return loadPreference(KEY_TWRP_COMPRESSION, Boolean.class);
    }

    public boolean isMd5Enabled() {
        return loadPreference(KEY_TWRP_MD5, Boolean.class);
    }

    public boolean isAdvancedEnabled() {
        return loadPreference(KEY_ADVANCED, Boolean.class);
    }

    /**
     * The letters of the checked partitions, e.g. "bsd" for boot, system and data.
     */
    public String getAdvancedOption() {
        // The builder is given this store along with each key. Letters come out in array order,
        // whatever order the boxes were checked in.
        final ConditionalStringBuilder builder = new ConditionalStringBuilder(this);
        for (int i = 0; i < PARTITION_KEYS.length; i++) {
            builder.add(PARTITION_KEYS[i], PARTITION_LETTERS[i]);
        }
        return builder.build();
    }

    public boolean isSdExtEnabled() {
        return loadPreference(KEY_SD_EXT, Boolean.class);
    }

    public String getSdExtPath() {
        return loadPreference(KEY_SD_EXT_PATH, String.class);
    }

    public void setSdExtPath(String path) {
        putPreference(KEY_SD_EXT_PATH, path);
    }

    public boolean isYaffsOverride() {
        return loadPreference(KEY_YAFFS_OVERRIDE, Boolean.class);
    }

    public boolean isUseSystemBusybox() {
        return loadPreference(KEY_SYSTEM_BUSYBOX, Boolean.class);
    }

    public boolean isKeepScreenOnEnabled() {
        return loadPreference(KEY_KEEP_SCREEN_ON, Boolean.class);
    }

    public boolean isSignalEndEnabled() {
        return loadPreference(KEY_SIGNAL_END, Boolean.class);
    }

    /**
     * The chosen storage, or the external storage root when none was chosen.
     */
    public String getStoragePath() {
        final String path = loadPreference(KEY_STORAGE_PATH, String.class);
        // A null or empty stored path both fall back.
        if (TextUtils.isEmpty(path)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    public void setStoragePath(String path) {
        putPreference(KEY_STORAGE_PATH, path);
    }

    /**
     * The device id TWRP names its backup folder after ("" when unknown). Not the server's device
     * id, which DevicePreferences keeps.
     */
    public String getDeviceId() {
        return loadPreference(KEY_TWRP_DEVICE_ID, String.class);
    }

    public void setDeviceId(String deviceId) {
        putPreference(KEY_TWRP_DEVICE_ID, deviceId);
    }

    public void setOnandroidVersion(String version) {
        putPreference(KEY_ONANDROID_VERSION, version);
    }

    /**
     * A new name for each backup: the current time in the pattern FormatUtils.parseBackupName
     * reads back.
     */
    public String getDefaultName() {
        return FormatUtils.currentTimestamp(false);
    }
}
