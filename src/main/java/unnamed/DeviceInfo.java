/*
 * Gathers facts about the device and the app: build constants, a hashed unique id, charging state,
 * the ROM version from build.prop, the app version, and a text report combining these with both
 * backup paths. Some calls reach a root shell, either directly in readOnAndroidDeviceId or through
 * ScriptShellService for the kernel and CPU command sets. getDeviceInfo can trigger the first
 * device-id lookup inside BackupPaths.getTwrpBackupPath.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sytanex.twoborange3.Fragment.BackupManager.OnAndroidCommandBuilder;
import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperCPU;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperKernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * List of information for the current device
 */
public class DeviceInfo {

	public static final String product = android.os.Build.PRODUCT;
	public static final String model = android.os.Build.MODEL;
	public static final String brand = android.os.Build.BRAND;
	public static final String board = android.os.Build.BOARD;
	public static final String hardware = android.os.Build.HARDWARE;
	public static final String firmwareVersion = android.os.Build.VERSION.INCREMENTAL;
	public static final String sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

	/**
	 * Return a unique identifier for the current device
	 * 
	 * @return unique identifier
	 */
	public static String getUniqueId(final Context context) {
		// Prefers the telephony device id and falls back to the Wi-Fi MAC address, hashing
		// whichever is found with MD5; when both are null or empty the sentinel NO UID is
		// returned, which hasNoUid checks for.
		String uniqueId = getTelephonyDeviceId(context);
		if (uniqueId == null) {
			final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInf = wifiMan.getConnectionInfo();
			uniqueId = wifiInf.getMacAddress();
		}
		final String res;
		if (uniqueId == null || uniqueId.equals("")) {
			res = "NO UID";
		} else {
			res = Md5Utils.md5Hash(uniqueId);
		}
		return res;
	}

	public static String getTelephonyDeviceId(final Context context) {
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	public static boolean hasNoUid(final Context context) {
		return getUniqueId(context).equals("NO UID");
	}

	public static String getDeviceInfo(final Context context) {
		final DevicePreferences preferences = new DevicePreferences(context);
		final StringBuilder infoStringBuilder = new StringBuilder();
		infoStringBuilder.append("Android SDK: ").append(sdkVersion).append("\n");
		infoStringBuilder.append("Device brand: ").append(brand).append("\n");
		infoStringBuilder.append("Device technical name: ").append(product).append("\n");
		infoStringBuilder.append("Device commercial name: ").append(model).append("\n");
		infoStringBuilder.append("Device board name: ").append(board).append("\n");
		infoStringBuilder.append("Device hardware name: ").append(hardware).append("\n");
		infoStringBuilder.append("Firmware version: ").append(firmwareVersion).append("\n");
		infoStringBuilder.append("Nandroid (partition layout): ").append(preferences.getNandroidName()).append("\n");
		infoStringBuilder.append("Technical name: ").append(preferences.getTechnicalName()).append("\n");
		infoStringBuilder.append("ID: ").append(preferences.getDeviceIdLong()).append("\n");
		infoStringBuilder.append("GCM: ").append(GCMRegistrar.getRegistrationId(context)).append("\n");
		// On its first call in the process this may run the onandroid shell command and store a
		// device id in the backup options.
		infoStringBuilder.append("TWRP backup path: ").append(BackupPaths.getTwrpBackupPath(context)).append("\n");
		infoStringBuilder.append("CWM backup path: ").append(BackupPaths.getCwmBackupPath(context)).append("\n");
		infoStringBuilder.append("Backup command: ").append(OnAndroidCommandBuilder.getListOfCommandToExecute(context)).append("\n");
		return infoStringBuilder.toString();
	}

	/**
	 * Extract some info from the kernel
	 */
	public static void runKernelCommands(final Context context) {
		ScriptShellService.start(context, new ToExecuteWrapperKernel(context));
	}

	/**
	 * Extract some info from the CPU
	 */
	public static void runCpuCommands(final Context context) {
		ScriptShellService.start(context, new ToExecuteWrapperCPU(context));
	}

	public static boolean isPluggedIn(Context context) {
		// Check if a battery charger is plugged
		final Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

		// How are we charging?
		final int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		final boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		final boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

		// True when plugged into USB or AC, or whenever the status reports charging, so any other
		// plug type counts only while charging.
		return !(!usbCharge && !acCharge) || isCharging;
	}

	public static String getModVersion() {
		// Keys are tried in this order and the first one present in the file wins; an empty string
		// means no key matched or the file could not be read.
		return readBuildProp(Lists.newArrayList("ro.modversion", "ro.romversion", "ro.build.display.id", "ro.goo.rom"), "/system/build.prop");
	}

	public static String readOnAndroidDeviceId() {
		String serial = "0000000000000000";
		try {
			// Runs as root and takes the first output line; any failure, including no output at
			// all, keeps the all-zero fallback that BackupPaths treats as no id.
			final OutputCommand cmd = new OutputCommand(0, "onandroid --device-id");
			RootTools.getShell(true).add(cmd).waitForFinish();
			serial = cmd.getOutput().get(0);
		} catch (final Exception ignore) {
			// Nothing to do :(
		}
		return serial;
	}

	private static String readBuildProp(final ArrayList<String> props, final String filename) {
		final Properties properties = new Properties();
		final File propFile = new File(filename);
		String result;
		if (!propFile.exists()) {
			result = "";
		} else {
			// try-with-resources closes the stream, including on the early return from the loop.
			try (final FileInputStream in = new FileInputStream(propFile)) {
				properties.load(in);
				final Map<String, String> valueMap = Maps.fromProperties(properties);
				// the first key of the list that the file has wins
				for (final String prop : props) {
					if (valueMap.containsKey(prop)) {
						result = valueMap.get(prop);
						return result;
					}
				}
			} catch (final IOException ignore) {
			}
			result = "";
		}
		return result;
	}

	public static String getAppVersionCode(final Context context) {
		String versionCode = "";
		try {
			// An empty string is returned if the app's own package cannot be found.
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (final PackageManager.NameNotFoundException ignore) {
		}
		return versionCode;
	}

	public static String getAppVersionName(final Context context) {
		return context.getResources().getString(R.string.app_version);
	}
}
