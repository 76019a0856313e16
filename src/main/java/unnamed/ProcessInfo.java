/*
 * Holds a snapshot of one running app process taken at construction: name, pid, memory in bytes,
 * icon and application label. The constructor asks ActivityManager for memory and PackageManager
 * for the label and icon once; the getters only return the stored values. getLabelOrName falls
 * back to the process name when no application matches, and both the comparators and the list rows
 * read it.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Debug.MemoryInfo;

import com.sytanex.twoborange3.R;

public class ProcessInfo implements Comparable {

    private final String processName;
    private CharSequence label;
    private int pid;
    private final int memoryBytes;
    private Drawable icon;
    private final Context context;

    public ProcessInfo(final RunningAppProcessInfo info, final Context context, final ActivityManager am, final PackageManager pm) {
        this.context = context;
        processName = info.processName;
        pid = info.pid;
        // One pid goes in, so index 0 of the result is this process.
        final MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{pid});
        // getTotalPss is in kilobytes, so this gives bytes: 2048 KB becomes 2097152.
        memoryBytes = memoryInfo[0].getTotalPss() * 1024;
        loadIcon();
        try {
            // Finds a label only when the process name is a package name; otherwise the catch
            // leaves the label null.
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);
            label = pm.getApplicationLabel(applicationInfo);
        } catch (final NameNotFoundException e) {
            // A null label makes getLabelOrName return the process name instead.
            label = null;
        }
    }

    public String getProcessName() {
        return processName;
    }

    public String getLabelOrName() {
        return label == null ? getProcessName() : label.toString();
    }

    public int getMemoryBytes() {
        return memoryBytes;
    }

    public int getPid() {
        return pid;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(Object another) {
        return compareByLabel((ProcessInfo) another);
    }

    public int compareByLabel(final ProcessInfo another) {
        // An empty label also falls back to the process name; getLabelOrName already covers a null
        // one.
        final String lhs = getLabelOrName().equalsIgnoreCase("") ? getProcessName() : getLabelOrName();
        final String rhs = another.getLabelOrName().equalsIgnoreCase("") ? another.getProcessName() : another.getLabelOrName();
        return lhs.compareToIgnoreCase(rhs);
    }

    private void loadIcon() {
        try {
            // Uses the same package-name lookup as the label; on failure the stack trace is
            // printed and the icon_question drawable is used.
            icon = context.getPackageManager().getApplicationIcon(processName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            icon = context.getResources().getDrawable(R.drawable.icon_question);
        }
    }
}
