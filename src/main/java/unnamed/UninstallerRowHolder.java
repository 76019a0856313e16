/*
 * Row of the uninstaller list. bindInfo copies the package name, APK path and system flag from an
 * AppInfo, and the uninstall and launch listeners read these fields at click time, so bindInfo
 * must run before those buttons are used.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.sytanex.twoborange3.R;

public class UninstallerRowHolder extends RowHolder {

    String packageName;
    String apkPath;
    boolean systemApp;

    private Button uninstallButton;
    private Button launchButton;

    private View.OnClickListener uninstallListener = new UninstallClickListener(this);
    private View.OnClickListener launchListener = new LaunchAppListener(this);

    public UninstallerRowHolder(View view) {
        super(view);

        this.uninstallButton = (Button) view.findViewById(R.id.button_uninstaller_uninstall);
        this.uninstallButton.setOnClickListener(uninstallListener);

        this.launchButton = (Button) view.findViewById(R.id.button_uninstaller_launch);
        this.launchButton.setOnClickListener(launchListener);
    }

    /**
     * Called for each bind of the row; it overwrites all three fields together.
     */
    public void bindInfo(AppInfo app) {
        this.apkPath = app.getSourceDir();
        this.packageName = app.getPackageName();
        this.systemApp = app.isSystem();
    }
}
