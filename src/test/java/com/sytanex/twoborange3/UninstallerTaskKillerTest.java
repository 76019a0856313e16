/*
 * Robolectric tests drive the app's main activity into its Uninstaller and Task Killer list
 * screens and check their rows, sort menus, buttons, and the intents, dialogs and toasts they
 * produce. Packages are faked through the shadow package manager, backed by real APK files of
 * chosen sizes in a temporary folder. Running processes are real sleep processes started under
 * package names and registered with ShadowProcessHost, which reports their memory and drops dead
 * ones. Each test sets up its fixtures first, then calls open to build the activity, then
 * waitForTitles, because both lists fill asynchronously. tearDown destroys the activity and ends
 * every started process.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.DevicePreferences;
import unnamed.MainFragmentNavigator;
import unnamed.TaskKillerFragment;
import unnamed.UninstallerFragment;

/** The Uninstaller and Task Killer screens, each opened through the side menu of the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = UninstallerTaskKillerTest.ShadowProcessHost.class)
public class UninstallerTaskKillerTest {

    /**
     * The phone's process host, which Robolectric lacks: the processes set with setProcesses are
     * real processes of this machine, listed while they live (an empty list, not null, when none
     * does); their memory (PSS, kB) comes from pssKb; killBackgroundProcesses kills the package's
     * background processes, as Android does, and spares the ones in the foreground.
     */
    @Implements(ActivityManager.class)
    public static class ShadowProcessHost extends ShadowActivityManager {
        /**
         * Maps each pid to the PSS in kB that a memory read reports for it; run fills it with MB
         * times 1024, so 90 MB becomes 92160 kB. The map is static and is shared by all tests and
         * by the app's loader threads, hence the concurrent map.
         */
        static final Map<Integer, Integer> pssKb = new ConcurrentHashMap<>();
        /** While set, a memory read waits until the gate opens; the thread waiting is kept in held. */
        static volatile CountDownLatch gate;
        static volatile Thread held;

        /**
         * Answers memory reads for any number of pids, one entry per pid in the same order; a pid
         * absent from pssKb reads as 0.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // The volatile gate is read once into a local, so a test that sets it to null
            // meanwhile cannot cause a null dereference between the check and the await.
            CountDownLatch g = gate;
            if (g != null) {
                // Published before blocking, so a test can learn which thread, the screen's
                // loader, is held at the gate.
                held = Thread.currentThread();
                try {
                    // The bounded wait keeps a gate that is never opened from hanging the run;
                    // after 30 seconds the read goes on as if the gate had opened.
                    g.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the caller can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only otherPss is set and the other fields stay zero, so the whole reading for
                // the process is carried by this value.
                infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        /**
         * Filters the processes given to setProcesses down to those whose pid is still alive on
         * this machine, so killing or destroying a started process removes it from every later
         * listing.
         */
        @Implementation
        @Override
        protected List<RunningAppProcessInfo> getRunningAppProcesses() {
            List<RunningAppProcessInfo> running = new ArrayList<>();
            List<RunningAppProcessInfo> all = super.getRunningAppProcesses();
            // When the superclass has no list, the loop runs over the still-empty result, so the
            // method returns an empty list, never null.
            for (RunningAppProcessInfo p : all == null ? running : all) {
                // ProcessHandle.of yields an empty Optional for an unknown pid, which counts as
                // not alive.
                if (ProcessHandle.of(p.pid).map(ProcessHandle::isAlive).orElse(false)) {
                    running.add(p);
                }
            }
            return running;
        }

        /**
         * The superclass call records the package, which getBackgroundPackage later returns. Only
         * live processes of that package with importance of at least IMPORTANCE_SERVICE (300) are
         * then forcibly ended. A CACHED process (400) goes; a FOREGROUND one (100) is spared.
         */
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            for (RunningAppProcessInfo p : getRunningAppProcesses()) {
                if (p.processName.equals(packageName) && p.importance >= RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    ProcessHandle.of(p.pid).ifPresent(ProcessHandle::destroyForcibly);
                }
            }
        }
    }

    /**
     * Holds the APKs and the fake system folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open; tearDown and the leave-while-loading test use it to take the activity down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Every process started by run, so tearDown can end those that the app's kills left alive.
     */
    private final List<Process> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Null when a test never opened the app, or when the test already destroyed the activity
        // itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (Process p : started) {
            p.destroyForcibly();
        }
    }

    // ---- Uninstaller ----

    @Test
    public void uninstallerListsTheAppsAndItsRowsLaunchOrUninstall() throws Exception {
        // Labels, sizes and dates are chosen so that the name order here differs from the size
        // order.
        install("com.example.maps", "Alpha Maps", 300, 1000L, 0);
        install("com.example.notes", "Zulu Notes", 100, 2000L, 0);
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only maps gets a launcher activity, so launching notes has nothing to resolve.
        spm.addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(maps, launcher);

        ListView list = open(ActionChoice.uninstaller, UninstallerFragment.class);
        waitForTitles(list, "Alpha Maps", "Zulu Notes");

        View notes = row(list, "Zulu Notes");
        View buttons = notes.findViewById(R.id.expandable);
        // A row's buttons stay hidden until the row itself is clicked.
        assertEquals(View.GONE, buttons.getVisibility());
        notes.findViewById(R.id.row_classical_root_layout).performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());

        notes.findViewById(R.id.button_uninstaller_uninstall).performClick();
        // A user-installed app is removed through the system's ACTION_DELETE intent for its
        // package URI.
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());

        // From here on an intent that nothing handles fails, as on the phone.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the notes launch can only end in the toast.
        row(list, "Alpha Maps").findViewById(R.id.button_uninstaller_launch).performClick();
        assertEquals(maps, shadowOf(activity).getNextStartedActivity().getComponent());
        notes.findViewById(R.id.button_uninstaller_launch).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Error launching the application", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Name order is case-insensitive (Alpha, bravo, Charlie), size order is largest first (300,
     * 200, 100 bytes), and date order is newest first (3000, 2000, 1000).
     */
    @Test
    public void uninstallerSortsByNameSizeOrDateAndHidesItself() throws Exception {
        install("com.example.a", "Alpha", 300, 1000L, 0);
        install("com.example.b", "bravo", 100, 3000L, 0);
        install("com.example.c", "Charlie", 200, 2000L, 0);
        // This app is installed too, and is left out of the list by its label.
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);

        ListView list = open(ActionChoice.uninstaller, UninstallerFragment.class);
        waitForTitles(list, "Alpha", "bravo", "Charlie");
        shadowOf(activity).clickMenuItem(R.id.uninstaller_class_size);
        waitForTitles(list, "Alpha", "Charlie", "bravo");
        shadowOf(activity).clickMenuItem(R.id.uninstaller_class_date);
        waitForTitles(list, "bravo", "Charlie", "Alpha");
        shadowOf(activity).clickMenuItem(R.id.uninstaller_class_alpha);
        waitForTitles(list, "Alpha", "bravo", "Charlie");
    }

    @Test
    public void systemAppIsRemovedThroughRootAfterConfirmation() throws Exception {
        // The APK lies in a folder named system/app, beside an odex file with the same base name;
        // both must be deleted.
        File appDir = tmp.newFolder("system", "app");
        File apk = new File(appDir, "Browser.apk");
        File odex = new File(appDir, "Browser.odex");
        Files.write(odex.toPath(), new byte[10]);
        install("com.example.browser", "Browser", 500, 1000L, ApplicationInfo.FLAG_SYSTEM, apk);
        // The root commands really run (su runs sh as root): rm -r hits only the temp folder, and the
        // two remounts of /system fail with EINVAL as long as /system is no mount point, as here.
        String mounts = new String(Files.readAllBytes(new File("/proc/self/mountinfo").toPath()));
        // Guards the host: the remount commands would otherwise act on a real mount.
        assertFalse("/system is a mount point here", mounts.contains(" /system "));

        ListView list = open(ActionChoice.uninstaller, UninstallerFragment.class);
        waitForTitles(list, "Browser");
        row(list, "Browser").findViewById(R.id.button_uninstaller_uninstall).performClick();
        // A system app starts no delete intent; it asks for confirmation instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("CONFIRM"));
        assertTrue(apk.exists() && odex.exists());

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted to the main thread, so the deletion has happened
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(apk.exists());
        assertFalse(odex.exists());
        // An unchanged mount table shows that the failed remounts left the host as it was.
        assertEquals(mounts, new String(Files.readAllBytes(new File("/proc/self/mountinfo").toPath())));
    }

    // ---- Task Killer ----

    @Test
    public void taskKillerListsProcessesKillsOneAndOpensItsInfo() throws Exception {
        // Importances are set so that one process survives the system's kill and the others do
        // not.
        Process game = run("com.example.game", 90, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Process music = run("com.example.music", 30, RunningAppProcessInfo.IMPORTANCE_CACHED);
        run("com.example.mail", 60, RunningAppProcessInfo.IMPORTANCE_CACHED);

        ListView list = open(ActionChoice.taskkiller, TaskKillerFragment.class);
        // The list starts in name order.
        waitForTitles(list, "com.example.game", "com.example.mail", "com.example.music");
        // 90 MB was stored as 92160 kB and is shown back as 90MB.
        assertEquals("90MB", text(row(list, "com.example.game"), R.id.row_classical_size));

        View gameRow = row(list, "com.example.game");
        gameRow.findViewById(R.id.row_classical_root_layout).performClick();
        gameRow.findViewById(R.id.button_task_killer_info).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
        assertEquals("package:com.example.game", info.getDataString());

        // A background process goes with the system's kill.
        row(list, "com.example.music").findViewById(R.id.button_task_killer_kill).performClick();
        waitForTitles(list, "com.example.game", "com.example.mail");
        assertFalse(music.isAlive());
        // The system's kill spares a foreground process: the root layer kills it.
        row(list, "com.example.game").findViewById(R.id.button_task_killer_kill).performClick();
        waitForTitles(list, "com.example.mail");
        assertEquals("com.example.game", shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertFalse(game.isAlive());
    }

    /**
     * By memory, the order is largest first: b (30 MB), c (20 MB), a (10 MB).
     */
    @Test
    public void taskKillerSortsByMemoryOrNameAndRefreshesFromTheMenu() throws Exception {
        run("com.example.a", 10, RunningAppProcessInfo.IMPORTANCE_CACHED);
        Process b = run("com.example.b", 30, RunningAppProcessInfo.IMPORTANCE_CACHED);
        run("com.example.c", 20, RunningAppProcessInfo.IMPORTANCE_CACHED);

        ListView list = open(ActionChoice.taskkiller, TaskKillerFragment.class);
        waitForTitles(list, "com.example.a", "com.example.b", "com.example.c");
        shadowOf(activity).clickMenuItem(R.id.taskkiller_class_size);
        waitForTitles(list, "com.example.b", "com.example.c", "com.example.a");
        // The process is ended outside the app; only a refresh can notice it, because the next
        // listing drops dead pids.
        b.destroyForcibly().waitFor();
        shadowOf(activity).clickMenuItem(R.id.taskkiller_refresh);
        waitForTitles(list, "com.example.c", "com.example.a");
        shadowOf(activity).clickMenuItem(R.id.taskkiller_class_alpha);
        waitForTitles(list, "com.example.a", "com.example.c");
    }

    @Test
    public void taskKillerLeftWhileItsListLoadsEndsTheLoadQuietly() throws Exception {
        run("com.example.a", 10, RunningAppProcessInfo.IMPORTANCE_CACHED);
        run("com.example.b", 20, RunningAppProcessInfo.IMPORTANCE_CACHED);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // Clears a thread left from an earlier test, so the wait below sees only this load's
        // thread.
        ShadowProcessHost.held = null;
        ShadowProcessHost.gate = new CountDownLatch(1);
        try {
            // the list loads slowly; a refresh is asked meanwhile, then the user leaves the app
            open(ActionChoice.taskkiller, TaskKillerFragment.class);
            AppRun.waitUntil("the load to read the first process", 10000, () -> ShadowProcessHost.held != null);
            Thread loader = ShadowProcessHost.held;
            shadowOf(activity).clickMenuItem(R.id.taskkiller_refresh);
            // Taken before the activity is destroyed, so its detachment can be checked afterwards.
            android.app.Fragment killer = MainFragmentNavigator.getMainFragment(activity);
            controller.pause().stop().destroy();
            controller = null;
            assertNull(killer.getActivity());

            // Lets the held memory read return after the fragment has lost its activity.
            ShadowProcessHost.gate.countDown();
            // the loading thread ends its load and waits for the next task, or dies of an exception
            AppRun.waitUntil("the load to end", 10000, () -> !loader.isAlive()
                    || Arrays.stream(loader.getStackTrace()).anyMatch(f -> f.getMethodName().equals("getTask")));
            // Runs any results the load posted to the main thread, so a crash in them would be
            // counted.
            ShadowLooper.idleMainLooper();
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // Opened again in case an assertion failed early, so no loader thread stays blocked;
            // cleared so later tests read memory at once.
            ShadowProcessHost.gate.countDown();
            ShadowProcessHost.gate = null;
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // ---- helpers ----

    private void install(String pkg, String label, int size, long updated, int flags) throws Exception {
        // Each package gets its own temp folder, because tmp.newFolder fails if the folder already
        // exists.
        install(pkg, label, size, updated, flags, new File(tmp.newFolder(pkg), "base.apk"));
    }

    /** Installs a package whose APK of SIZE bytes is the file APK. */
    private void install(String pkg, String label, int size, long updated, int flags, File apk) throws Exception {
        // Writes SIZE zero bytes, so the APK's file length is the size the uninstaller sorts by.
        Files.write(apk.toPath(), new byte[size]);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts a real process named NAME and lists it as running with MB of memory. */
    private Process run(String name, int mb, int importance) throws Exception {
        // exec replaces bash with sleep under argv[0] NAME, so the started pid is the named
        // process itself, and it stays alive for ten minutes.
        Process p = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 600").start();
        started.add(p);
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, (int) p.pid(), new String[]{name});
        info.importance = importance;
        ShadowProcessHost.pssKb.put(info.pid, mb * 1024);
        List<RunningAppProcessInfo> all = new ArrayList<>();
        // Read through ShadowProcessHost, so earlier processes that have since died are dropped
        // before the new one is appended.
        List<RunningAppProcessInfo> listed = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class).getRunningAppProcesses();
        all.addAll(listed);
        all.add(info);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(all);
        // Waits until the exec has taken effect and the process runs under NAME.
        AppRun.waitUntil(name + " to run", 5000, () -> new String(Files.readAllBytes(new File("/proc/" + p.pid() + "/cmdline").toPath())).startsWith(name));
        return p;
    }

    /** Starts the app and opens CHOICE's screen through the side menu; returns the screen's list. */
    private ListView open(ActionChoice choice, Class<?> screen) throws Exception {
        new DevicePreferences(RuntimeEnvironment.getApplication()).setDeviceId(7L);
        // setup takes the activity through create, start and resume, with its view visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppRun.waitUntil("the first screen", 20000, () -> MainFragmentNavigator.getMainFragment(activity) != null);
        ListView menu = (ListView) MainActivity.getMenuDrawer(activity).getMenuView();
        // Uses the enum ordinal as the row position, so the menu rows must follow ActionChoice's
        // order.
        int position = choice.ordinal();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        AppRun.waitUntil(choice.toText(), 10000, () -> screen.isInstance(MainFragmentNavigator.getMainFragment(activity)));
        // What the start opened (the cloud choice on a first run) is not the screen's doing.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return ((android.app.ListFragment) MainFragmentNavigator.getMainFragment(activity)).getListView();
    }

    /**
     * Passes only when the visible rows show exactly TITLES in order and the adapter holds no more
     * rows, so an extra row that is not shown also fails.
     */
    private static void waitForTitles(ListView list, String... titles) throws Exception {
        AppRun.waitUntil(Arrays.toString(titles), 20000, () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(text(list.getChildAt(i), R.id.row_classical_title));
            }
            return shown.equals(Arrays.asList(titles)) && list.getCount() == titles.length;
        });
    }

    /**
     * Searches only the row views on screen and fails the test when no row has that title.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.row_classical_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
