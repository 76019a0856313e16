/*
 * Stand-in for the RootTools 2.x facade (not served by any registry), under the name the app calls it.
 */
package unnamed;

public class DeviceChecker extends RootTools {

    public static boolean isPrimaryCheckPassed() {
        return isRootAvailable();
    }

    public static boolean isSecondaryCheckPassed() {
        return isAccessGiven();
    }

    public static boolean isServiceAvailable() {
        return isRootAvailable();
    }

    public static boolean isRooted() {
        return isRootAvailable() && isAccessGiven();
    }

    public static Shell getRootShell(boolean root) throws Exception {
        return getShell(root);
    }
}
