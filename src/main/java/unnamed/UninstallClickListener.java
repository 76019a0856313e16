package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.sytanex.twoborange3.R;

/**
 * Uninstall button of an uninstaller row. System apps get a confirmation dialog whose confirm
 * button leads to root deletion by ConfirmUninstallListener. Other apps are passed to the system
 * uninstall screen.
 */
class UninstallClickListener implements View.OnClickListener {
    final UninstallerRowHolder row;
    UninstallClickListener(UninstallerRowHolder row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // The flag comes from bindInfo, so it reflects the app that was last bound to this row.
        if (row.systemApp) {
            String title = "You have selected a system application";
            String message = "Some system application are needed to make the device work.\nDo you CONFIRM that you want to UNINSTALL it?";
            DialogTitleView view = new DialogTitleView(LayoutInflater.from(v.getContext()), title, R.drawable.sidebar_uninstall);
            new AlertDialog.Builder(v.getContext())
                    .setCustomTitle(view.getView())
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("UNINSTALL", new ConfirmUninstallListener(this, v))
                    .setNeutralButton("Cancel", new UninstallCancelListener(this))
                    .show();
        } else {
            Intent uninstall = new Intent(Intent.ACTION_DELETE);
            // ACTION_DELETE expects a URI such as "package:com.example.app".
            uninstall.setData(Uri.parse("package:"+row.packageName));
            v.getContext().startActivity(uninstall);
        }
    }
}
