/*
 * Wraps one installed package for display. The constructor captures the package and application
 * records, the APK file and the icon; load() later fills in the label, size, version, system flag
 * and update time. Until load() runs, those getters return null, zero or false. The PackageManager
 * sits in a static field shared by every instance and is taken from the first context passed in.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import java.io.File;

public class AppInfo {
    private final PackageInfo packageInfo;
    private Context context;
    private String label;
    private boolean system;
    private String[] categories;
    private Long lastUpdate;
    private double size;
    private String lastUpdateText;
    private Drawable icon;
    private boolean loaded;
    private final ApplicationInfo appInfo;
    private final File apkFile;
    /**
     * Set once from the first instance's context and reused by every later instance, including for
     * icon loading.
     */
    private static PackageManager packageManager;
    private String versionName;

    public AppInfo(Context appContext, PackageInfo packageInfo) {
        context = appContext;
        this.packageInfo = packageInfo;
        appInfo = this.packageInfo.applicationInfo;
        apkFile = new File(appInfo.sourceDir);

        if (packageManager == null)
            packageManager = context.getPackageManager();

        icon = loadIconDrawable();
    }

    private Drawable loadIconDrawable() {

        // When the APK at sourceDir no longer exists, the platform's default application icon is
        // used instead of asking the package manager.
        if (apkFile.exists())
            return appInfo.loadIcon(packageManager);
        else
            return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    public String getLabel() {
        return label;
    }

    public String[] getCategories() {
        return categories;
    }

    public double getSize() {
        return size;
    }

    public long getLastUpdate() {
        // lastUpdate stays null until a load with an existing APK, so 0 is returned before then.
        return lastUpdate == null ? 0 : lastUpdate;
    }

    public String getSourceDir() {
        return appInfo.sourceDir;
    }

    public boolean isSystem() {
        return system;
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    public String getLastUpdateText() {
        return lastUpdateText;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return label;
    }

    public void load() {

        // Repeat calls are skipped only after a successful load; when the APK was missing, loaded
        // stays false and every call runs this check again.
        if (label != null && loaded) {
            return;
        }

        if (!apkFile.exists()) {
            loaded = false;
            // Only the label is set here; size, categories, version and update fields keep their
            // earlier values.
            label = appInfo.packageName;
        } else {
            loaded = true;
            CharSequence loadedLabel = appInfo.loadLabel(context.getPackageManager());
            label = loadedLabel != null ? loadedLabel.toString() : appInfo.packageName;
            size = fileSize(appInfo.sourceDir);
            categories = FormatUtils.splitSize(size);
            versionName = packageInfo.versionName;
            // The comparison with 1 works because FLAG_SYSTEM is the lowest bit of the flags.
            system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            lastUpdate = packageInfo.lastUpdateTime;
            // Abbreviates every part of the date, formatted for the locale of the stored context.
            lastUpdateText = DateUtils.formatDateTime(context, lastUpdate, DateUtils.FORMAT_ABBREV_ALL);
        }
    }

    // length of the file in bytes, 1 when it does not exist
    private static double fileSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : 1.0;
    }
}
