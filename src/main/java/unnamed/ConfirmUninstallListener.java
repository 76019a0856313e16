/*
 * Runs when removal of a system app is confirmed. Without root access it only shows an alert. With
 * root, it sends one root shell command that remounts /system read-write, deletes the APK and its
 * .odex counterpart, and remounts /system read-only. It then waits for the shell to finish.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

class ConfirmUninstallListener implements DialogInterface.OnClickListener {
    final UninstallClickListener owner;
    private final View view;

    ConfirmUninstallListener(UninstallClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message;
        if( ! RootTools.isAccessGiven() ) {
            message = "Can't uninstall a system app if the device is not rooted.";
            AlertDialogHelper.makeText((Activity) view.getContext(), message, AlertStyles.ALERT).show();
        } else {
            List<String> commands = new ArrayList<String>();
            // The order matters: /system must be writable before the deletions and is set back to
            // read-only after them.
            commands.add("mount -o rw,remount /system");
            commands.add("rm -r  "+owner.row.apkPath);
            // Derives the .odex path from the APK path; for example, "/system/app/Foo.apk" becomes
            // "/system/app/Foo.odex".
            commands.add("rm -r  "+owner.row.apkPath.replaceAll(".apk", ".odex"));
            commands.add("mount -o ro,remount /system");
            try {
                // Waits until the root shell finishes; a failure of the shell is printed and shown.
                RootTools.getShell(true)
                        .add(new RootCommand(0, commands
                        .toArray(new String[commands.size()])))
                        .waitForFinish();
            }
            catch (IOException | TimeoutException | InterruptedException | RootDeniedException e) {
                e.printStackTrace();
                // The alert text ends with the exception's toString().
                AlertDialogHelper.makeText((Activity) view.getContext(), "The system app could not be removed: " + e, AlertStyles.ALERT).show();
            }
        }
    }
}
