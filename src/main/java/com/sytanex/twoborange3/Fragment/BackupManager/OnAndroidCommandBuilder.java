/*
 * Builds, from the saved backup options, the shell lines that run the onandroid script under
 * busybox ash and report its exit status. getCommandToExecute produces the whole sequence: a
 * busybox marker step, the onandroid command with quoted name, storage and optional paths, capture
 * of the exit code, cleanup, a chmod of the backup folder, and a final exit with the captured
 * code. The backup name is resolved once by getName and cached in mName. getBackupPath reads that
 * cache, so getName must have run first, which getCommandToExecute ensures.
 */
package com.sytanex.twoborange3.Fragment.BackupManager;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import unnamed.BackupOptions;
import unnamed.BackupPaths;

public class OnAndroidCommandBuilder implements Serializable {

    private final Context mContext;
    private final BackupOptions pref;
    private String mName;
    private StringBuilder command;

    /**
     * Makes a fresh builder and joins its lines with newlines into one script string.
     */
    public static String getListOfCommandToExecute(Context c) {
        return Joiner.on("\n").join(new OnAndroidCommandBuilder(c).getCommandToExecute());
    }

    public OnAndroidCommandBuilder(Context context) {
        this.mContext = context.getApplicationContext();
        pref = new BackupOptions(mContext);
        command = new StringBuilder();
    }

    public String[] getCommandToExecute() {

        final List<String> list = Lists.newArrayList();

        final boolean useInternalBusyboxCommand = !pref.isUseSystemBusybox();
        // Each call builds the command line anew.
        command.setLength(0);


        if (useInternalBusyboxCommand) {
            // The marker file holds the internal busybox path only while the backup runs; it is
            // removed again after the exit code is taken.
            list.add("echo \"" + BackupPaths.getBusyboxPath(mContext) + "\" > /data/local/tmp/onandroid.busybox\n");
            command.append(BackupPaths.getBusyboxPath(mContext));
        } else {
            // With the system busybox, any marker left behind is removed before the run.
            list.add("\nrm /data/local/tmp/onandroid.busybox\n");
            command.append("busybox");
        }

        // User-controlled values go through shellQuote, while the mode flags are fixed strings
        // that each end in a space.
        command.append(" ash ").append("/system/bin/onandroid ")
                .append("--notification-disable ")
                .append("--progress-percent ")
                .append("--custom ").append(shellQuote(getName())).append(" ")
                .append("--storage ").append(shellQuote(getStoragePath())).append(" ")
                .append(getBackupModeFlags()).append(" ");

        if (this.isAdvanced()) {
            command.append("--advanced ").append(shellQuote(getAdvancedOption())).append(" ");
        }

        if (this.isSdExtEnabled()) {
            command.append("--sd-ext-path ").append(shellQuote(getSdExtPath())).append(" ");
        }

        if (this.isYaffsOverride()) {
            command.append("--yaffs-override ");
        }

        list.add(command.toString());

        // Must directly follow the onandroid line, since every later line overwrites $?.
        list.add("exitcode=$?");
        if (useInternalBusyboxCommand)
            list.add("\nrm /data/local/tmp/onandroid.busybox\n");
        // The chmod's errors go to /dev/null, and its status is not the one reported.
        list.add(BackupPaths.getBusyboxPath(mContext) + " chmod -R 775 " + shellQuote(getBackupPath()) + " 2> /dev/null");
        list.add("echo \"exit code [$exitcode]\"");
        list.add("exit $exitcode");

        return list.toArray(new String[list.size()]);
    }

    public String getBackupPath() {
        return BackupPaths.getBackupPath(mContext) + mName;
    }

    // Wraps a value as a single shell argument
    private static String shellQuote(String value) {
        // Closes the quote, adds an escaped quote and reopens it, so a'b becomes 'a'\''b'; a null
        // value becomes 'null'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    // Backup folder without its trailing separator
    private String getStoragePath() {
        // Drops the last character unconditionally, so "/x/y/" becomes "/x/y"; an empty folder
        // string would throw.
        String storage_path = BackupPaths.getBackupFolder(mContext);
        return storage_path.substring(0, storage_path.length() - 1);
    }

    /**
     * @return backup name
     */
    public String getName() {
        // Loads the default name only while mName is empty, so later calls keep the first name,
        // and an empty default is fetched again on each call.
        if (TextUtils.isEmpty(mName)) {
            mName = pref.getDefaultName();
        } else
            return mName;

        return mName;
    }

    /**
     * Calculate option for onandroid command line
     *
     * @return Option for onandroid
     */
    private String getBackupModeFlags() {
        // The modes are exclusive, with priority old, incremental, split, twrp, and none set gives
        // an empty string. In twrp mode with compression on and md5 off, the result is "--twrp
        // --compression-enable --md5-disable ".
        String output = "";
        if (pref.isOldMode()) {
            output = "--old ";
        } else if (pref.isIncrementalMode()) {
            output = "--incremental ";
        } else if (pref.isSplitMode()) {
            output = "--split ";
        } else if (pref.isTwrpMode()) {
            output += "--twrp ";
            if (pref.isCompressionEnabled()) {
                output += "--compression-enable ";
            } else {
                output += "--compression-disable ";
            }
            if (pref.isMd5Enabled()) {
                output += "--md5-enable ";
            } else {
                output += "--md5-disable ";
            }

        }
        return output;
    }

    private String getAdvancedOption() {
        return pref.getAdvancedOption();
    }

    private boolean isAdvanced() {
        return pref.isAdvancedEnabled();
    }

    private String getSdExtPath() {
        return pref.getSdExtPath();
    }

    private boolean isSdExtEnabled() {
        return pref.isSdExtEnabled();
    }

    private boolean isYaffsOverride() {
        return pref.isYaffsOverride();
    }

    /**
     * Get onandroid command line
     *
     * @return command line running the onandroid garbage collector
     */
    public static String getGarbageCollector() {
        // Does not read the options and calls onandroid by name, without busybox ash.
        StringBuilder command = new StringBuilder();
        command.append("onandroid ")
                .append("--garbage-collect");
        return command.toString();
    }
}
