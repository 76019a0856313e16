/*
 * Holds one backup file for listing: the label and detail parsed from its file name, its size
 * split into display parts, and the recovery type that picks its row icon. Entries are ordered by
 * file name.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class BackupEntry
        implements Comparable {
    private String[] sizeParts;

    private String label;

    private String detail;

    private String fileName;

    private File file;

    private int recoveryType;


    public BackupEntry(Context context, File file, long size, int recoveryType) {
        this.fileName = file.getName();
        // parseBackupName must return at least two strings: index 0 becomes the label and index 1
        // the detail.
        String[] strings = FormatUtils.parseBackupName(context, fileName);
        this.label = strings[0];
        this.detail = strings[1];
        this.sizeParts = FormatUtils.splitSize(size);
        this.recoveryType = recoveryType;
        this.file = file;
    }

    public String[] getSizeInfo() {
        return sizeParts;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public int compareTo(final Object o) {
        // Comparing with anything that is not a BackupEntry returns -1, which places this entry
        // first.
        if (o instanceof BackupEntry) {
            return getFileName().compareTo(((BackupEntry) o).getFileName());
        } else {
            return -1;
        }
    }

    public int getRecoveryType() {
        return recoveryType;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }
}
