/*
 * Runs each job of the Backup screen from a fresh start of MainActivity: listing backups and
 * storage use, choosing the storage and a folder, backing up, restoring, deleting, cleaning blobs,
 * scheduling, keeping the newest backups and stopping a running backup. Robolectric only records
 * started services, so startService runs the recorded one through a ServiceController and lists it
 * as running, and awaitStop waits for its stopSelf and tears everything down. Every controller
 * made is kept in the lists that stop() destroys after each test. The last tests call the command
 * builder and the script wrapper directly, without the screen.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;
import com.sytanex.twoborange3.Activities.Other.StopService;
import com.sytanex.twoborange3.Fragment.BackupManager.OnAndroidCommandBuilder;
import com.sytanex.twoborange3.Services.Download.DownloadService;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBackup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppServer;

import unnamed.BackupHelper;
import unnamed.BackupOptions;
import unnamed.BackupPaths;
import unnamed.BackupRetentionPreferences;
import unnamed.DevicePreferences;
import unnamed.FirstRunPreferences;
import unnamed.FolderPickerFragment;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.ScriptExecutionDialog;
import unnamed.SettingsFragment;

/** The Backup screen's jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BackupScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity and service controller a test creates is added here, so that stop() can take
     * them all down after the test.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * The folder of backups the screen lists, under the external storage that the tests fill
     * before start().
     */
    private final File cwm = new File(sd, "clockworkmod/backup");
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private BackupFragment screen;
    /**
     * Stored as the device id before each start; removesAndInstallsTheOnAndroidTools replaces it
     * with the id the server hands out.
     */
    private long deviceId = 7;

    /** Starts the app on the Backup screen, past its first-run screens, and waits for the list. */
    private void start() throws Exception {
        // A stored device id lets the start go on without the device choice that AppStartTest
        // walks through.
        new DevicePreferences(app).setDeviceId(deviceId);
        // Both calls are made only for their effect on FirstRunPreferences before the activity
        // reads it; their results are discarded.
        new FirstRunPreferences(app).isFirstBackup();
        new FirstRunPreferences(app).isUpdatedToCurrentVersion();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(main);
        activity = main.get();
        AppRun.waitUntil("the Backup screen", 20000,
                () -> MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment);
        screen = (BackupFragment) MainFragmentNavigator.getMainFragment(activity);
        // An empty path label means the screen has not yet read the storage, so rows and texts
        // checked right after start() would not be final.
        AppRun.waitUntil("the storage bar", 20000, () -> text(R.id.free_space_path).length() > 0);
    }

    private String text(int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private int rows() {
        return screen.getListAdapter().getCount();
    }

    /**
     * A fresh row view is built from the adapter each call, so a click on it runs the row's
     * listener without the row being on screen.
     */
    private View row(int i) {
        return screen.getListAdapter().getView(i, null, screen.getListView());
    }

    /** Robolectric only records startService: this starts the service recorded for cls for real. */
    private Service startService(Class<? extends Service> cls) throws Exception {
        Intent intent;
        do {
            // Intents for other services are taken from the queue and dropped; if none for cls is
            // queued, the loop reaches a null intent and throws.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        // Start id 1 is passed to onStartCommand as the first start of the service.
        ServiceController<? extends Service> sc = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        services.add(sc);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, cls);
        // Lists the service as the only one running, so code that asks the ActivityManager which
        // services run finds it while it works.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return sc.get();
    }

    private void awaitStop(Service s, long ms) throws Exception {
        // Waits for the service to call stopSelf, then destroys every started controller and
        // empties the running list, so the next startService begins clean.
        AppRun.waitUntil("the service to end", ms, () -> shadowOf(s).isStoppedBySelf());
        for (ServiceController<?> sc : services) {
            sc.destroy();
        }
        services.clear();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
    }

    private void runService(Class<? extends Service> cls) throws Exception {
        // Sixty seconds, taken three times over by waitUntil, leave room for a whole backup script
        // to finish.
        awaitStop(startService(cls), 60000);
    }

    @After
    public void stop() {
        // Services go first, then each activity passes through pause, stop and destroy in the
        // order its lifecycle needs.
        for (ServiceController<?> sc : services) {
            sc.destroy();
        }
        for (ActivityController<?> c : activities) {
            c.pause().stop().destroy();
        }
    }

    private ScriptExecutionDialog executor() {
        return (ScriptExecutionDialog) activity.getFragmentManager().findFragmentByTag("dialog script executor");
    }

    /** A menu item of the Backup screen, then START in the script dialog it opens. */
    private AlertDialog menuThenStart(int item) throws Exception {
        // Clicks the item by its menu id through the activity's options menu, as a tap on the
        // action bar would.
        shadowOf(activity).clickMenuItem(item);
        AppRun.waitUntil("the script dialog", 5000, () -> executor() != null && executor().getDialog() != null);
        AlertDialog d = (AlertDialog) executor().getDialog();
        click(d, AlertDialog.BUTTON_POSITIVE);
        return d;
    }

    /** The script output the dialog shows. */
    private static String output(AlertDialog d) {
        // The first EditText found depth first in the dialog's window holds the script output.
        return findView(d.getWindow().getDecorView(), EditText.class).getText().toString();
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Booleans are stored as booleans and anything else as its String.valueOf text; commit writes
     * at once, so the app reads the value on its next start.
     */
    private static void pref(String key, Object value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, String.valueOf(value));
        }
        e.commit();
    }

    /** Settings > Backup configuration, then a tap on the preference with this key. */
    private AlertDialog openBackupPreference(String key) throws Exception {
        // The action reaches the running MainActivity through onNewIntent; the fragment, its view
        // and the list adapter appear in steps, so the wait checks all three.
        main.newIntent(new Intent("com.sytanex.twoborange3.BACKUP_CONFIGURATION"));
        AppRun.waitUntil("the settings", 5000, () -> MainFragmentNavigator.getMainFragment(activity) instanceof SettingsFragment
                && MainFragmentNavigator.getMainFragment(activity).getView() != null
                && ((SettingsFragment) MainFragmentNavigator.getMainFragment(activity)).getListView().getAdapter() != null);
        ListView list = ((SettingsFragment) MainFragmentNavigator.getMainFragment(activity)).getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Every row whose preference key matches is clicked; the latest dialog is returned
            // even when nothing matched, so a wrong key shows up as a wrong dialog.
            if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void listsBackupsAndStorageUse() throws Exception {
        File backup = new File(cwm, "2024-03-01.10.20.30");
        backup.mkdirs();
        // setLength gives boot.img exactly 3000 bytes without writing them, which the row and the
        // storage bar show as 3KB.
        new RandomAccessFile(new File(backup, "boot.img"), "rw").setLength(3000);
        // A folder in the TWRP backup path whose name starts with Apps_-_ shows up as a second row
        // titled Apps.
        new File(BackupPaths.getTwrpBackupPath(app), "Apps_-_2024-03-02.11.00.00").mkdirs();
        start();

        assertEquals(2, rows());
        assertEquals("Done on:", ((TextView) row(0).findViewById(R.id.row_classical_title)).getText().toString());
        assertEquals("Apps", ((TextView) row(1).findViewById(R.id.row_classical_title)).getText().toString());
        assertTrue(((TextView) row(0).findViewById(R.id.row_classical_size)).getText().toString().contains("3KB"));
        assertEquals(sd.getAbsolutePath() + "/", text(R.id.free_space_path));
        // The size text lists the backup share first, one value per line, so 3KB must follow the
        // Backup label.
        assertTrue(text(R.id.free_space_text_size), text(R.id.free_space_text_size).startsWith("Backup\n3KB\nOther\n"));
    }

    @Test
    public void choosesTheStorage() throws Exception {
        start();
        screen.getView().findViewById(R.id.free_space_path).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The mount list is the first Spinner in the dialog's view; /mnt/sdcard is picked only if
        // it is listed, otherwise the selection stays and the assertions below fail.
        Spinner mounts = findView(shadowOf(d).getView(), Spinner.class);
        for (int i = 0; i < mounts.getCount(); i++) {
            if ("/mnt/sdcard".equals(mounts.getItemAtPosition(i))) {
                mounts.setSelection(i);
            }
        }
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("/mnt/sdcard", new BackupOptions(app).getStoragePath());
        AppRun.waitUntil("the list of the new storage", 10000, () -> text(R.id.free_space_path).equals("/mnt/sdcard/"));

        screen.getView().findViewById(R.id.free_space_capacity_text).performClick();
        // The neutral button of the capacity dialog opens manual folder selection, checked by the
        // action it sends and by the activity it resolves to.
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent manual = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sytanex.twoborange3.STORAGE_SELECTION", manual.getAction());
        assertEquals(FileChooserActivity.class.getName(),
                app.getPackageManager().resolveActivity(manual, 0).activityInfo.name);
    }

    private static <T> T findView(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        // The loop condition stops at views that are not groups, so the search goes depth first
        // and returns the first match, or null when none matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T s = findView(((ViewGroup) v).getChildAt(i), cls);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void picksAFolder() throws Exception {
        File root = new File(FileChooserActivity.externalStoragePath);
        new File(root, "clockworkmod/backup").mkdirs();
        new File(root, "old").mkdirs();
        start();
        ActivityController<FileChooserActivity> c = Robolectric.buildActivity(FileChooserActivity.class,
                new Intent("com.sytanex.twoborange3.STORAGE_SELECTION")).setup();
        activities.add(c);
        FileChooserActivity chooser = c.get();
        // The chooser opens on its root with the entries . and .. first, then the folders by name.
        shows(chooser, ".", "..", "clockworkmod", "old");

        open(chooser, "clockworkmod");
        shows(chooser, ".", "..", "backup");
        open(chooser, "backup");
        chooser.createFolder(null);
        AlertDialog create = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(create).getView()).setText("old phone");
        click(create, AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "clockworkmod/backup/old phone").isDirectory());
        // Creating the folder also enters it, so the listing shows only . and .. until .. leads
        // back to the parent.
        shows(chooser, ".", "..");

        open(chooser, "..");
        shows(chooser, ".", "..", "old phone");
        // the list follows the folder shown, change after change, told of each on the main thread
        new File(root, "clockworkmod/backup/new").mkdir();
        // A folder made outside the app must not start a reload while the main looper stands
        // still; shows() then idles the looper, and the list must pick up the new folder.
        assertFalse("a load started off the main thread", loadsBeforeTheMainThreadRuns(chooser));
        shows(chooser, ".", "..", "new", "old phone");
        ListView list = picker(chooser).getListView();
        // A long click on the row of old phone opens a confirmation, and its positive button
        // deletes the folder.
        list.getOnItemLongClickListener().onItemLongClick(list, null, folders(chooser).indexOf("old phone"), 3);
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(root, "clockworkmod/backup/old phone").exists());
        shows(chooser, ".", "..", "new");
        new File(root, "clockworkmod/backup/new").delete();

        chooser.onSelect(null);
        assertEquals(root.getAbsolutePath(), new BackupOptions(app).getStoragePath());
        // onSelect stores the chooser's root as the storage path and finishes the chooser.
        assertTrue(chooser.isFinishing());
    }

    private static FolderPickerFragment picker(FileChooserActivity chooser) {
        return (FolderPickerFragment) chooser.getFragmentManager().findFragmentById(R.id.explorer_fragment);
    }

    private static void shows(FileChooserActivity chooser, String... names) throws Exception {
        AppRun.waitUntil(Arrays.toString(names), 10000, () -> folders(chooser).equals(Arrays.asList(names)));
    }

    /** Whether the picker's loader starts a load within 2 s while the main thread stands still. */
    private static boolean loadsBeforeTheMainThreadRuns(FileChooserActivity chooser) throws Exception {
        // Loader 0 is the picker's folder loader; its dump prints an mTask= line only while a load
        // task is set.
        Loader<?> loader = picker(chooser).getLoaderManager().getLoader(0);
        // One hundred rounds 20 ms apart give the two seconds named above.
        for (int i = 0; i < 100; i++) {
            StringWriter dump = new StringWriter();
            loader.dump("", null, new PrintWriter(dump), null);
            if (dump.toString().contains("mTask=")) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static List<String> folders(FileChooserActivity chooser) {
        List<String> names = new ArrayList<>();
        ListAdapter a = picker(chooser).getListAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // The adapter holds File objects, so the names come from getName; . and .. keep those
            // names.
            names.add(((File) a.getItem(i)).getName());
        }
        return names;
    }

    private static void open(FileChooserActivity chooser, String name) throws Exception {
        ListView list = picker(chooser).getListView();
        // The row is found by its name; a missing name gives position -1.
        list.performItemClick(null, folders(chooser).indexOf(name), 0);
        ShadowLooper.idleMainLooper();
    }

    private String notice(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        // Reads the text of the notification posted under this id, or null when none is showing.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void backsUpTheChosenPartitions() throws Exception {
        // Advanced mode with only boot and cache chosen should give one backup folder holding
        // exactly boot.img, cache.ext4.tar and nandroid.md5.
        pref("backup_advanced", true);
        pref("partition_boot", true);
        pref("partition_cache", true);
        start();
        AlertDialog d = menuThenStart(R.id.new_backup);
        runService(ScriptShellService.class);

        AppRun.waitUntil("the new backup in the list", 10000, () -> rows() == 1);
        File[] made = cwm.listFiles();
        assertEquals(1, made.length);
        String[] files = made[0].list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("boot.img", "cache.ext4.tar", "nandroid.md5"), Arrays.asList(files));
        // The dialog keeps the script's progress lines and its final exit code line.
        assertTrue(output(d), output(d).contains("Backing up cache 100%") && output(d).contains("exit code [0]"));
        assertEquals("Script execution is finished :-)", notice(987654321));
    }

    @Test
    public void restoresThroughTheRestoreAppOrOffersIt() throws Exception {
        File backup = new File(cwm, "2024-03-01.10.20.30");
        backup.mkdirs();
        start();
        // Without the restore app installed, the restore button asks first, and the positive
        // answer opens the store page of the restore app's package.
        row(0).findViewById(R.id.button_backup_restore).performClick();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.h3r3t1c.bkrestore", shadowOf(app).getNextStartedActivity().getDataString());

        PackageInfo restoreApp = new PackageInfo();
        restoreApp.packageName = "com.h3r3t1c.bkrestore";
        // Once that package is installed, the same button starts the restore action with the
        // backup's path as an extra.
        shadowOf(app.getPackageManager()).installPackage(restoreApp);
        row(0).findViewById(R.id.button_backup_restore).performClick();
        Intent restore = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.NANDROID_RESTORE", restore.getAction());
        assertEquals(backup.getAbsolutePath(), restore.getStringExtra("NANDROID_PATH"));
    }

    @Test
    public void deletesABackup() throws Exception {
        new File(cwm, "2024-03-01.10.20.30/system").mkdirs();
        start();
        // The delete button removes the backup folder with its contents, and the list reloads
        // empty.
        row(0).findViewById(R.id.button_backup_delete).performClick();
        AppRun.waitUntil("the list without it", 10000, () -> rows() == 0);
        assertEquals(0, cwm.list().length);
    }

    @Test
    public void cleansIncrementalBackups() throws Exception {
        pref("backup_mode", "incremental");
        start();
        // The negative button pressed after START closes the script dialog while the backup still
        // runs, which the service run below shows.
        click(menuThenStart(R.id.new_backup), AlertDialog.BUTTON_NEGATIVE);
        runService(ScriptShellService.class);
        File blobs = new File(sd, "clockworkmod/blobs");
        int used = blobs.list().length;
        assertTrue(used > 0);
        // A blob file that no backup uses; the cleaner must remove exactly this one and bring the
        // count back to what the backup left.
        assertTrue(new File(blobs, "0123456789abcdef0123456789abcdef").createNewFile());

        AlertDialog d = menuThenStart(R.id.backup_cleaner);
        runService(ScriptShellService.class);
        assertTrue(output(d), output(d).contains("1 unused blobs removed"));
        assertEquals(used, blobs.list().length);
    }

    @Test
    public void schedulesBackups() throws Exception {
        start();
        // Confirming the scheduler preference sets a repeating alarm with a one-day interval.
        click(openBackupPreference("pref_scheduler"), AlertDialog.BUTTON_POSITIVE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        runService(ScriptShellService.class);
        // The alarm's backup runs without a script dialog and still adds one backup folder.
        assertNull(executor());
        assertEquals(1, cwm.list().length);

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertNull(alarms.peekNextScheduledAlarm());
        // After the alarm is cancelled, the boot broadcast must set it again for the same trigger
        // time.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void keepsOnlyNBackups() throws Exception {
        for (String old : new String[] {"2024-01-01.00.00.00", "2024-01-02.00.00.00", "2024-01-03.00.00.00"}) {
            new File(cwm, old).mkdirs();
        }
        start();
        AlertDialog keeper = openBackupPreference("pref_keeper");
        // Progress 2 on the seek bar, with the checkbox ticked, keeps two backups: of three old
        // ones and the new one, only the newest old one and the new one stay.
        findView(shadowOf(keeper).getView(), SeekBar.class).setProgress(2);
        findView(shadowOf(keeper).getView(), CheckBox.class).setChecked(true);
        click(keeper, AlertDialog.BUTTON_POSITIVE);
        activity.onBackPressed();
        AppRun.waitUntil("the Backup screen", 5000, () -> MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment);

        menuThenStart(R.id.new_backup);
        runService(ScriptShellService.class);
        String[] kept = cwm.list();
        Arrays.sort(kept);
        assertEquals(2, kept.length);
        assertEquals("2024-01-03.00.00.00", kept[0]);
    }

    @Test
    public void stopsARunningBackup() throws Exception {
        File secure = new File(sd, ".android_secure");
        secure.mkdirs();
        // 24 MiB in .android_secure keep the backup running long enough to be stopped in the
        // middle.
        Files.write(new File(secure, "apps").toPath(), new byte[24 << 20]);
        start();
        AlertDialog d = menuThenStart(R.id.new_backup);
        Service service = startService(ScriptShellService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.waitUntil("progress in the notification", 10000,
                () -> shadowOf(nm).getNotification(123456789).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        Notification progress = shadowOf(nm).getNotification(123456789);
        // The second action of the progress notification carries the stop intent that the dialog's
        // button must start as well.
        Intent stopAction = shadowOf(progress.actions[1].actionIntent).getSavedIntent();
        assertEquals("stop script execution", stopAction.getAction());
        assertEquals(StopService.class.getName(), stopAction.getComponent().getClassName());

        AppRun.waitUntil("the backup of .android_secure", 20000, () -> output(d).contains("Backing up .android_secure"));
        File running = cwm.listFiles()[0];
        // The script writes onandroid's process id to a file; the matching /proc entry exists only
        // while that process lives.
        File onandroid = new File("/proc/" + new String(Files.readAllBytes(new File("/data/local/tmp/onandroid.pid").toPath())).trim());
        // While the script runs, the positive button starts StopService with the same action and
        // component as the notification's stop intent.
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertEquals(stopAction.getComponent(), stop.getComponent());
        assertEquals(stopAction.getAction(), stop.getAction());
        activities.add(Robolectric.buildActivity(StopService.class, stop).setup());
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Stopping must end the service within five seconds, kill onandroid and remove the
        // unfinished backup folder.
        awaitStop(service, 5000);
        AppRun.waitUntil("onandroid killed, its backup gone", 20000, () -> !onandroid.exists() && !running.exists());
        assertEquals("Execution stopped by User. -S", notice(987654321));
    }

    @Test
    public void buildsTheOnandroidLineForEachMode() {
        String head = "ash /system/bin/onandroid --notification-disable --progress-percent --custom '";
        // Each pair holds a backup_mode value and the flags it adds to the onandroid line; the
        // empty mode adds none.
        String[][] modes = {{"", ""}, {"old", "--old "}, {"incremental", "--incremental "}, {"split", "--split "},
                {"twrp", "--twrp --compression-disable --md5-disable "}};
        for (String[] mode : modes) {
            pref("backup_mode", mode[0]);
            OnAndroidCommandBuilder b = new OnAndroidCommandBuilder(app);
            String[] lines = b.getCommandToExecute();
            assertEquals(BackupPaths.getBusyboxPath(app) + " " + head + b.getName() + "' --storage '" + sd.getAbsolutePath()
                    + "' " + mode[1] + " ", lines[1]);
            // With busybox not taken from the system, the first line writes the app's busybox path
            // to a file that onandroid reads.
            assertEquals("echo \"" + BackupPaths.getBusyboxPath(app) + "\" > /data/local/tmp/onandroid.busybox\n", lines[0]);
        }
        for (String key : new String[] {"backup_twrp_compression", "backup_twrp_md5", "backup_advanced", "partition_boot",
                "partition_cache", "backup_sd_ext", "backup_yaffs_override", "backup_system_busybox"}) {
            pref(key, true);
        }
        new BackupOptions(app).setSdExtPath("/sd ext'1");
        String[] lines = new OnAndroidCommandBuilder(app).getCommandToExecute();
        // With the system busybox chosen, the first line deletes that file instead, and the
        // command starts with plain busybox.
        assertEquals("\nrm /data/local/tmp/onandroid.busybox\n", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("busybox " + head) && lines[1].endsWith("--twrp --compression-enable --md5-enable "
                + " --advanced 'bc' --sd-ext-path '/sd ext'\\''1' --yaffs-override "));
        assertEquals("echo \"exit code [$exitcode]\"", lines[lines.length - 2]);
    }

    @Test
    public void readsProgressAndExitCodes() {
        ToExecuteWrapperBackup run = new ToExecuteWrapperBackup();
        // Only the last output line counts: Backing up system 45% gives progress 45 and the text
        // shown with the percentage in brackets.
        run.publishProgress(app, "start\n12:00:01 Backing up system 45%\n");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle shown = shadowOf(nm).getNotification(123456789).extras;
        assertEquals(45, shown.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Backing up system  (45%)", shown.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Each row holds script output, the process exit code and the expected notice; in the
        // first an exit code line in the output sets the notice while the process returned 0, in
        // the third a nonzero process code sets it while the output shows 0.
        String[][] ends = {{"exit code [0]\nexit code [83]\n", "0", "Backup name already exists"},
                {"Killed\nexit code [69]\n", "0", "Killed by exit/kill signal"}, {"exit code [0]\n", "86", "Not enough disk space"},
                {"sh: onandroid: not found\n", "127", "Unknown error - code 127"}};
        for (String[] end : ends) {
            run = new ToExecuteWrapperBackup();
            run.setExitCode(end[0], Integer.parseInt(end[1]));
            run.runAfter(app);
            assertEquals(end[2], notice(987654321));
        }
    }

    @Test
    public void keepsTheNewestBackupsBeforeOrAfterTheBackup() {
        BackupRetentionPreferences keep = new BackupRetentionPreferences(app);
        keep.setKeepQuantity(2);
        File zip = new File(sd, "clockworkmod/backupZipped/old.zip");
        zip.getParentFile().mkdirs();
        for (boolean after : new boolean[] {false, true}) {
            // First round deletes before the backup, second after; four backups and a kept
            // quantity of two go through runBefore and runAfter without a script run.
            keep.setDeleteOldBeforeAfter(after);
            for (int i = 1; i <= 4; i++) {
                new File(cwm, "2024-01-0" + i + ".00.00.00").mkdirs();
            }
            ToExecuteWrapperBackup run = new ToExecuteWrapperBackup();
            run.runBefore(app);
            // Deleting before the backup leaves one, so with the new backup there would be two;
            // deleting after leaves all four until runAfter trims them to the newest two.
            assertEquals(after ? 4 : 1, cwm.list().length);
            run.getCommands(app);
            run.setExitCode("exit code [0]\n", 0);
            run.runAfter(app);
            String[] kept = cwm.list();
            Arrays.sort(kept);
            assertEquals(after ? Arrays.asList("2024-01-03.00.00.00", "2024-01-04.00.00.00")
                    : Collections.singletonList("2024-01-04.00.00.00"), Arrays.asList(kept));
            // The folder is emptied between rounds, so the second round starts again from four
            // backups.
            BackupHelper.deleteRecursively(cwm);
        }
        // The zipped backup in backupZipped was removed by the trimming too.
        assertFalse(zip.exists());
    }

    @Test
    public void removesAndInstallsTheOnAndroidTools() throws Exception {
        // Port 0 lets the system pick a free port, and address() reports the one taken.
        AppServer server = AppServer.start(new File("stubs/server"), 0).writeServerWeb(sd);
        String[] tools = {"onandroid", "dedupe", "mkyaffs2image"};
        File layout = new File("/system/partlayout4nandroid");
        try {
            HttpURLConnection register = (HttpURLConnection) new URL("http://" + server.address() + "/api/device").openConnection();
            register.setRequestMethod("POST");
            register.setDoOutput(true);
            register.getOutputStream().write("{}".getBytes());
            // The server answers the device registration with the new id alone, which becomes the
            // id start() stores.
            deviceId = Long.parseLong(new String(register.getInputStream().readAllBytes()).trim());
            new DevicePreferences(app).setNeedsPatch(true);
            new DevicePreferences(app).setDeviceType(1);
            start();
            shadowOf(activity).clickMenuItem(R.id.manage_onandroid);
            // The neutral button removes onandroid, dedupe and mkyaffs2image from /system/bin,
            // after which the main screen finishes.
            click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
            AppRun.waitUntil("the tools removed", 20000, () -> !new File("/system/bin/onandroid").exists()
                    && !new File("/system/bin/dedupe").exists() && !new File("/system/bin/mkyaffs2image").exists());
            AppRun.waitUntil("the screen closed", 5000, () -> activity.isFinishing());

            start();
            shadowOf(activity).clickMenuItem(R.id.manage_onandroid);
            click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
            // The positive button starts a download; the list file appearing in the app's external
            // files shows it began before DownloadService is run.
            AppRun.waitUntil("the download", 20000, () -> new File(BackupHelper.getExternalFilesRoot(app), "898116564/list_of_files.txt").exists());
            runService(DownloadService.class);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The second action of the download notification starts the install, which
            // ScriptShellService then runs.
            shadowOf(nm).getNotification(123456789).actions[1].actionIntent.send();
            ShadowLooper.idleMainLooper();
            runService(ScriptShellService.class);
            for (String tool : tools) {
                assertTrue(tool, new File("/system/bin/" + tool).canExecute());
            }
            // The install also writes the partition layout of the chosen device type.
            assertTrue(BackupHelper.readFileText(layout).contains("mtd2: 0c800000 00020000 \"system\""));
        } finally {
            server.stop();
            layout.delete();
            for (String tool : tools) {
                File installed = new File("/system/bin/" + tool);
                if (!installed.exists()) {
                    // Tools missing after the test are copied back from the stubs folder and made
                    // executable for all users, so later tests find them in /system/bin.
                    Files.copy(new File("stubs/phone/system/bin/" + tool).toPath(), installed.toPath());
                    installed.setExecutable(true, false);
                }
            }
        }
    }
}
