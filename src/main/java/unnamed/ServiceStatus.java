/*
 * Reports whether the cloud upload, script shell or zipper service is running by scanning the
 * system's list of running services.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.Services.Upload.CloudService;
import com.sytanex.twoborange3.Services.Zip.ZipperService;

public class ServiceStatus {
    public static boolean isCloudServiceRunning(Context context) {
        return isServiceRunning(context, CloudService.class);
    }

    public static boolean isScriptServiceRunning(Context context) {
        return isServiceRunning(context, ScriptShellService.class);
    }

    public static boolean isZipperServiceRunning(Context context) {
        return isServiceRunning(context, ZipperService.class);
    }

    /**
     * Compares the fully qualified class name with each running service's component and returns
     * false when none matches; Integer.MAX_VALUE requests the whole list.
     */
    private static boolean isServiceRunning(Context context, Class clazz) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
