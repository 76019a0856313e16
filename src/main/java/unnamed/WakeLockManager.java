/*
 * Keeps the CPU awake, and the Wi-Fi radio too when Wi-Fi is connected or connecting, through
 * static state shared by every caller. Each acquireLocks should be paired with a releaseLocks, and
 * a counter decides when the locks are finally released. acquireLocks must come first, since it
 * stores the application context that the lazy lock getters need.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * Manage Wake Locks
 */
public class WakeLockManager {

	private static Context appContext;
	private static PowerManager.WakeLock wakeLock = null;
	private static WifiManager.WifiLock wifiLock = null;
	private static int refCount = 0;

	public static void acquireLocks(final Context context) {
		// The count rises on every call, but each lock is acquired only when not already held, so
		// nested calls take the platform lock once.
		refCount++;
		appContext = context.getApplicationContext();
		if (!isWakeLockHeld()) {
			getWakeLock().acquire();
		}
		if (getWifiLock() != null && !isWifiLockHeld()) {
			getWifiLock().acquire();
		}
	}

	public static void releaseLocks() {
		refCount--;
		// For example, two acquires then one release leave the count at 1 and the locks held.
		if (appContext != null && refCount <= 0) {
			if (isWakeLockHeld()) {
				getWakeLock().release();
			}
			if (isWifiLockHeld()) {
				getWifiLock().release();
			}
		}
	}

	public static void keepScreenOn(final Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private static boolean isWifiLockHeld() {
		return appContext != null && getWifiLock() != null && getWifiLock().isHeld();
	}

	private static boolean isWakeLockHeld() {
		return appContext != null && getWakeLock().isHeld();
	}

	private static synchronized PowerManager.WakeLock getWakeLock() {
		if (wakeLock == null) {
			final PowerManager powerMan = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "2BOWakeLock");
			wakeLock.setReferenceCounted(true);
		}
		return wakeLock;
	}

	private static synchronized WifiManager.WifiLock getWifiLock() {
		// The Wi-Fi lock is created only if Wi-Fi is connected or connecting now; otherwise it
		// stays null and the state is checked again on the next call.
		if (wifiLock == null) {
			final ConnectivityManager connectivityMan = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo.State wifiState = connectivityMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				final WifiManager wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiLock");
			} else {
				wifiLock = null;
			}
		}
		return wifiLock;
	}
}
