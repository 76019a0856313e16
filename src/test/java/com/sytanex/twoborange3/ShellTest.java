/*
 * Runs the app's main activity through a later start, the side menu, the Your device screen, the
 * first starts without su or without a network, and the device choice, plus direct checks of the
 * busybox install, DeviceSelector and DeviceProperties.filterList. The package-private static
 * helpers serve other tests too. runStartedServices does what Android does with started services,
 * startServer prepares the server and clears the cached address, and wizard finds the device
 * choice dialog. The running map is static and outlives each test, so runStartedServices first
 * drops the entries built under another application. settle advances the main looper's clock two
 * seconds so that the drawer animations and fragment transactions end.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;
import unnamed.BackupPaths;
import unnamed.ContactFragment;
import unnamed.DeviceDetectionTask;
import unnamed.DevicePreferences;
import unnamed.DeviceSelector;
import unnamed.AboutFragment;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.Mount;
import unnamed.NetworkUtils;
import unnamed.RootTools;
import unnamed.ScriptEditorFragment;
import unnamed.ViewHelper;

/**
 * The shell from the app's start: a later start, the side menu, Your device, and the other ends of
 * the first start (AppStartTest runs the first start through the device choice), with the busybox
 * and device-list rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ShellTest {
    /**
     * Keyed by service class, so each class has at most one live instance, as on Android.
     */
    private static final Map<Class<?>, ServiceController<?>> running = new HashMap<>();

    /** Android's part: runs the services the app started, one instance a service until it stops itself. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void runStartedServices() throws Exception {
        // Robolectric gives each test a new Application, so services built in an earlier test are
        // dropped here without being destroyed.
        running.values().removeIf(service -> ((Service) service.get()).getApplication() != RuntimeEnvironment.getApplication());
        for (ServiceController<?> service : running.values()) {
            // Services that called stopSelf are destroyed before new intents are handled, then
            // removed, so the next start of that class builds a new instance.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            }
        }
        running.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf());
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController service = running.get(type);
            if (service == null) {
                // Created once per class; every later intent goes to the same instance through
                // withIntent before onStartCommand, always with start id 1.
                running.put(type, service = Robolectric.buildService(type, intent).create());
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The app's server stand-in, written to server.web; the app keeps the address it read per process. */
    static AppServer startServer() throws Exception {
        Field cached = NetworkUtils.class.getDeclaredField("cachedServerAddress");
        cached.setAccessible(true);
        cached.set(null, null);
        return AppServer.start(new File("stubs/server"), 0).writeServerWeb(Environment.getExternalStorageDirectory());
    }

    /** The device choice dialog, once shown. */
    static AlertDialog wizard() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Recognised by its brand spinner, a view only the device choice dialog has.
            if (dialog.isShowing() && dialog.findViewById(R.id.device_choice_brand_spinner) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static AlertDialog shownDialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(message)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Sets the JVM's PATH, where the root layer looks for su. */
    private static void setPath(String path) throws Exception {
        // Writes into ProcessEnvironment's internal map, wrapping the key and value in its own
        // Variable and Value types, because the map that System.getenv returns can't be changed.
        Field field = Class.forName("java.lang.ProcessEnvironment").getDeclaredField("theEnvironment");
        Method variable = Class.forName("java.lang.ProcessEnvironment$Variable").getDeclaredMethod("valueOf", String.class);
        Method value = Class.forName("java.lang.ProcessEnvironment$Value").getDeclaredMethod("valueOf", String.class);
        field.setAccessible(true);
        variable.setAccessible(true);
        value.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Object, Object> environment = (Map<Object, Object>) field.get(null);
        environment.put(variable.invoke(null, "PATH"), value.invoke(null, path));
    }

    private static MainActivity laterStart(Intent intent) {
        // A stored device id makes this a later start; 7 is the id the Your device screen shows
        // below.
        new DevicePreferences(RuntimeEnvironment.getApplication()).setDeviceId(7L);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity laterStartOnBackup() throws Exception {
        final MainActivity activity = laterStart(null);
        AppRun.waitUntil("the Backup screen", 20000,
                () -> MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment);
        return activity;
    }

    /** Lets the drawer's animations and the fragment transactions end. */
    private static void settle() {
        // idleFor advances the paused main looper's clock, running everything posted with delays
        // up to two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void press(MainActivity activity, int keyCode) {
        // Sends a whole key press, a down then an up, then lets the results settle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    private static void clickRow(MainActivity activity, int row) {
        ListView rows = (ListView) MainActivity.getMenuDrawer(activity).getMenuView();
        // Passes the row's own child view, with the position as both position and id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        settle();
    }

    @Test
    public void laterStartOpensTheScreenItsIntentAsksFor() throws Exception {
        final MainActivity activity = laterStart(new Intent("com.sytanex.twoborange3.OPEN_LOGGER"));

        // The OPEN_LOGGER action opens the script editor fragment, shown under the title Logger.
        AppRun.waitUntil("the Logger screen", 20000,
                () -> MainFragmentNavigator.getMainFragment(activity) instanceof ScriptEditorFragment);
        assertTrue(MainActivity.isReady(activity));
        assertEquals("Logger", activity.getTitle().toString());
    }

    @Test
    public void sideMenuOpensClosesOpensScreensAndBackWalksTheirStack() throws Exception {
        MainActivity activity = laterStartOnBackup();
        MenuDrawer drawer = MainActivity.getMenuDrawer(activity);
        assertFalse(drawer.isMenuVisible());

        // The home button opens the drawer, and clicking the title closes it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertTrue("home button opens", drawer.isMenuVisible());
        ViewHelper.getTitleView(activity).performClick();
        settle();
        assertFalse("title closes", drawer.isMenuVisible());
        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue("MENU opens", drawer.isMenuVisible());
        // Back with the menu open closes the menu and doesn't leave the activity.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse("Back closes", drawer.isMenuVisible());
        assertFalse(activity.isFinishing());

        press(activity, KeyEvent.KEYCODE_MENU);
        // Row 6 opens Contact and row 7 opens About.
        clickRow(activity, 6);
        assertTrue(MainFragmentNavigator.getMainFragment(activity) instanceof ContactFragment);
        assertFalse("a row closes the menu", drawer.isMenuVisible());
        press(activity, KeyEvent.KEYCODE_MENU);
        clickRow(activity, 7);
        assertTrue(MainFragmentNavigator.getMainFragment(activity) instanceof AboutFragment);
        assertEquals(7, MainActivity.getActivePosition(activity));

        // Back walks the screen stack in reverse, and the highlighted menu row follows each screen
        // back to row 0 for Backup.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(MainFragmentNavigator.getMainFragment(activity) instanceof ContactFragment);
        assertEquals("the highlighted row follows", 6, MainActivity.getActivePosition(activity));
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment);
        assertEquals(0, MainActivity.getActivePosition(activity));
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue("Back on the first screen leaves", activity.isFinishing());
    }

    @Test
    public void yourDeviceShowsTheDetailsKernelAndCpu() throws Exception {
        // The stored commercial name is shown as the screen's title.
        new DevicePreferences(RuntimeEnvironment.getApplication()).setCommercialName("Acme One");
        final MainActivity activity = laterStartOnBackup();
        press(activity, KeyEvent.KEYCODE_MENU);
        clickRow(activity, 3);
        // left before the kernel and CPU results arrive, which then end with no screen to take them
        press(activity, KeyEvent.KEYCODE_BACK);
        // Polls until every started service has stopped itself, so the first visit's commands are
        // done before the screen is opened again.
        AppRun.waitUntil("the first commands", 20000, () -> {
            runStartedServices();
            return running.isEmpty();
        });
        press(activity, KeyEvent.KEYCODE_MENU);
        clickRow(activity, 3);

        final TextView kernel = activity.findViewById(R.id.yourdevice_kernel_content);
        final TextView cpu = activity.findViewById(R.id.yourdevice_cpu_content);
        // The commands run on the host, so the kernel text is expected to contain the host's uname
        // -a output.
        final String uname = new String(new ProcessBuilder("uname", "-a").start().getInputStream().readAllBytes()).trim();
        AppRun.waitUntil("the kernel and the CPU", 20000, () -> {
            runStartedServices();
            return kernel.getText().toString().contains(uname) && cpu.getText().toString().contains("processor");
        });
        assertEquals("Acme One", ((TextView) activity.findViewById(R.id.yourdevice_title)).getText().toString());
        // Shows ID 7, the id that laterStart stored.
        assertTrue(((TextView) activity.findViewById(R.id.yourdevice_general_content)).getText().toString().contains("ID: 7\n"));
        assertEquals("Your device", activity.getTitle().toString());
    }

    @Test
    public void withoutSuBothStartsSayNotRootedAndQuit() throws Exception {
        // setPath changes the environment of the whole JVM, so the old PATH is kept and put back
        // in finally for the tests after this one.
        String path = System.getenv("PATH");
        // A PATH in which the root layer is expected to find no su.
        setPath("/system/bin");
        try {
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            AlertDialog notRooted = shownDialog("not rooted");
            assertNotNull("first start", notRooted);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse("no device recognition left over it", dialog instanceof ProgressDialog && dialog.isShowing());
            }
            notRooted.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            settle();
            assertTrue(first.isFinishing());

            // Forgets the first start's dialogs so that the search below finds only the later
            // start's.
            ShadowDialog.reset();
            MainActivity later = laterStart(null);
            settle();
            assertNotNull("later start", shownDialog("not rooted"));
            // The later start also opens no main screen.
            assertNull(MainFragmentNavigator.getMainFragment(later));
        } finally {
            setPath(path);
        }
    }

    @Test
    public void offlineFirstStartSaysInternetNeededAndExits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppRun.waitUntil("Internet needed", 30000, () -> shownDialog("needs Internet") != null);
        // The device choice never shows when offline.
        assertNull(wizard());
        shownDialog("needs Internet").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // The device id stays unset, so the next launch is again a first start.
        assertTrue(new DevicePreferences(app).isDeviceIdUnset());
    }

    @Test
    public void deviceChoiceShowsAllModelsAndSavesAnUnlistedDevice() throws Exception {
        AppServer server = startServer();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Services run on each poll, because the device choice appears only after their work.
            AppRun.waitUntil("the device choice", 60000, () -> {
                runStartedServices();
                return wizard() != null;
            });
            AlertDialog detected = wizard();
            // The negative button of the detected-device dialog opens a second dialog listing all
            // models.
            detected.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            settle();
            AlertDialog all = wizard();
            assertNotNull("See ALL models", all);
            assertTrue(all != detected);
            // The negative button there saves an unlisted device, stored as type -2 with the brand
            // shown below.
            all.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

            AppRun.waitUntil("the Backup screen", 20000,
                    () -> MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment);
            DevicePreferences prefs = new DevicePreferences(activity);
            assertEquals(-2, prefs.getDeviceType());
            assertEquals("robolectric", prefs.getBrandName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void busyboxIsInstalledFromTheAssetOnceAndRuns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File busybox = new File(BackupPaths.getBusyboxPath(app));

        // Returns true when it wrote the busybox file.
        assertTrue("installed", DeviceDetectionTask.installBusyboxIfMissing(app));
        // Runs the installed binary through su, as the app would.
        Process echo = new ProcessBuilder("su", "-c", busybox + " echo handed on").start();
        assertEquals("handed on\n", new String(echo.getInputStream().readAllBytes()));
        // A second call finds the file in place and writes nothing.
        assertFalse("already installed", DeviceDetectionTask.installBusyboxIfMissing(app));

        // Overwrites the file with a few bytes, so its size no longer matches.
        try (FileOutputStream out = new FileOutputStream(busybox)) {
            out.write("another busybox".getBytes());
        }
        // A size that differs counts as missing, so the asset is written again, back to its full
        // length.
        assertTrue("another size is installed over", DeviceDetectionTask.installBusyboxIfMissing(app));
        assertEquals(1165484, busybox.length());
    }

    /** The mounts of a phone whose /system, /data and /cache are eMMC partitions 9, 10 and 8. */
    @Implements(RootTools.class)
    public static class ShadowPhoneMounts {
        @Implementation
        public static ArrayList<Mount> getMounts() throws Exception {
            // Mount's constructor isn't public, so reflection builds the instances.
            Constructor<Mount> mount = Mount.class.getDeclaredConstructor(File.class, File.class);
            mount.setAccessible(true);
            ArrayList<Mount> mounts = new ArrayList<>();
            mounts.add(mount.newInstance(new File("/dev/block/mmcblk0p9"), new File("/system")));
            mounts.add(mount.newInstance(new File("/dev/block/mmcblk0p10"), new File("/data")));
            mounts.add(mount.newInstance(new File("/dev/block/mmcblk0p8"), new File("/cache")));
            // A root mount with no block device, which no layout below names.
            mounts.add(mount.newInstance(new File("rootfs"), new File("/")));
            return mounts;
        }
    }

    private static DeviceProperties device(String name, String system, String data, String cache) {
        // A partition table in the form of /proc/mtd, header line first; only the devices of
        // system, userdata and cache vary between the test devices.
        String layout = "dev: size erasesize name\n" + system + ": 0c800000 00020000 \"system\"\n"
                + data + ": 1d580000 00020000 \"userdata\"\n" + cache + ": 02800000 00020000 \"cache\"";
        // Built from JSON through the app's own Gson, with the layout escaped by toJson, so the
        // fields are filled the way parsed JSON fills them.
        return NetworkUtils.getGson().fromJson("{\"brand\":\"B\",\"commercialName\":\"" + name
                + "\",\"partitionLayout\":" + NetworkUtils.getGson().toJson(layout) + "}", DeviceProperties.class);
    }

    @Test
    public void deviceChoiceWithoutAListedBrandGivesTheEmptyDevice() {
        DeviceSelector selector = new DeviceSelector(Arrays.asList(device("one", "mtd2", "mtd3", "mtd4")), false);
        // The first brand is a placeholder, which selects the empty device with id -2.
        selector.selectBrand(selector.getBrands().get(0));
        assertEquals("the placeholder", -2, selector.getSelectedDevice().getId());
        // A brand absent from the list also gives the empty device.
        selector.selectBrand("Unknown");
        assertEquals("an unknown brand", -2, selector.getSelectedDevice().getId());
        selector.selectBrand("B");
        assertEquals("one", selector.getSelectedDevice().getCommercialName());
    }

    /**
     * RootTools is instrumented so that ShadowPhoneMounts replaces its getMounts with the fixed
     * list above.
     */
    @Test
    @Config(shadows = ShadowPhoneMounts.class, instrumentedPackages = "unnamed.RootTools")
    public void deviceListKeepsTheModelsWhosePartitionLayoutMatchesTheMounts() {
        DeviceProperties same = device("same", "mmcblk0p9", "mmcblk0p10", "mmcblk0p8");
        // System and data are swapped, so the names no longer sit on the devices that the mounts
        // show.
        DeviceProperties swapped = device("swapped", "mmcblk0p10", "mmcblk0p9", "mmcblk0p8");
        DeviceProperties mtd = device("mtd", "mtd2", "mtd3", "mtd4");

        // Only the model whose layout matches the mounts is kept, whatever its place in the list.
        assertEquals(Arrays.asList(same), DeviceProperties.filterList(Arrays.asList(swapped, same, mtd)));
        List<DeviceProperties> none = Arrays.asList(swapped, mtd);
        // When no model matches, the list comes back whole.
        assertEquals("no match keeps them all", none, DeviceProperties.filterList(none));
    }
}
