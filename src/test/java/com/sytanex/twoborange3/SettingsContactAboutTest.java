/*
 * Drives the app's main activity under Robolectric through its Settings, Contact and About
 * screens, and checks what each screen stores in the preference classes, starts as an intent or
 * schedules with the alarm manager. Most tests call start() first. It brings up a local server,
 * clears the cached server address, registers the device and builds the activity, then waits until
 * the Backup screen shows. stop() shuts the server and destroys every service that
 * runStartedServices built. The other helpers open screens through the side menu, click
 * preferences by title, take started intents from the queue and search dialog view trees for
 * widgets.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.preference.Preference;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.webkit.WebView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.Fragment.Preference.BackupScheduler;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;
import unnamed.BackupHelper;
import unnamed.BackupOptions;
import unnamed.BackupPreferences;
import unnamed.BackupRetentionPreferences;
import unnamed.CompressionPreferences;
import unnamed.ContactFragment;
import unnamed.DeviceIdRequest;
import unnamed.DevicePreferences;
import unnamed.FirstRunPreferences;
import unnamed.AboutFragment;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.NetworkUtils;
import unnamed.SchedulerPreferences;
import unnamed.SettingsFragment;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.android.controller.ServiceController;

/** The Settings screens and their custom preferences, the Contact and About screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsContactAboutTest {
    /**
     * Services built by runStartedServices, kept so that stop() can destroy them and none outlives
     * the test that started it.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never call start(), which is why stop() checks it.
     */
    private AppServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The app's start on a registered phone: the server knows its id, GCM is done. */
    private void start() throws Exception {
        // The server's address is written to external storage, where the app reads it, so this
        // must happen before the activity is built.
        server = AppServer.start(new File("stubs/server"), 0).writeServerWeb(Environment.getExternalStorageDirectory());
        // the address is read once a process; each test is a new process of the app
        Field cached = NetworkUtils.class.getDeclaredField("cachedServerAddress");
        // Setting the static field to null makes the next lookup read the address file just
        // written, not one cached by an earlier test.
        cached.setAccessible(true);
        cached.set(null, null);
        DevicePreferences device = new DevicePreferences(app);
        device.setRegisteredOnGcm(true);
        // The id comes from a real request to the server, so the server knows the device, and it
        // is stored before the activity exists so that the activity starts as on a registered
        // phone.
        device.setDeviceId((Long) new DeviceIdRequest("TEMP", 0).execute(app));

        // The launcher intent matters later: the reset test compares the restart intent against
        // the activity's own intent with filterEquals.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class)).setup();
        activity = controller.get();
        // The Backup screen appears only after asynchronous startup work, hence the polling wait
        // of up to 20 seconds.
        AppRun.waitUntil("the Backup screen", 20000, () -> fragment() instanceof BackupFragment);
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        // Services that stopped themselves are destroyed again here; nothing tracks which ones
        // already ended.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    private Fragment fragment() {
        // Read anew on every call, so the lambdas passed to waitUntil see each fragment change.
        return MainFragmentNavigator.getMainFragment(activity);
    }

    /** Opens a screen through the side menu. */
    private <T extends Fragment> T open(ActionChoice choice, Class<T> type) throws Exception {
        ListView menu = (ListView) MainActivity.getMenuDrawer(activity).getMenuView();
        // The row position is the enum's ordinal, so the order of ActionChoice must match the
        // order of the side menu's rows.
        menu.performItemClick(null, choice.ordinal(), choice.ordinal());
        AppRun.waitUntil(choice.toText(), 5000, () -> type.isInstance(fragment()));
        return type.cast(fragment());
    }

    /** The preferences of the Settings screen shown, once bound to its list. */
    private ListView preferences() throws Exception {
        // The fragment has no view before it is created, and its list has no rows until the
        // preferences are bound, so all three conditions are polled.
        AppRun.waitUntil("the preferences", 5000, () -> fragment() instanceof SettingsFragment
                && fragment().getView() != null && ((SettingsFragment) fragment()).getListView().getCount() > 0);
        ListView list = ((SettingsFragment) fragment()).getListView();
        assertTrue("the preferences are hidden", list.isShown());
        return list;
    }

    private void click(String title) throws Exception {
        ListView list = preferences();
        // Only selectable rows are matched, so a category header that carries the same title as a
        // preference is skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Preference preference = (Preference) list.getItemAtPosition(i);
            if (preference.isSelectable() && title.equals(String.valueOf(preference.getTitle()))) {
                list.performItemClick(null, i, i);
                // Idling the main looper lets the dialog or intent that the click posts appear
                // before the caller looks for it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    private Intent started(String action) {
        // Each call to getNextStartedActivity consumes one intent, so the intents before the match
        // are dropped, and a later call sees only the intents started after it.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** Settings, then one of its entries: its intent comes back to the (singleTop) activity. */
    private SettingsFragment openSettings(String entry, String action) throws Exception {
        open(ActionChoice.preference, SettingsFragment.class);
        // Keeps the root Settings fragment so the wait below can tell when a new SettingsFragment
        // has replaced it.
        final Fragment main = fragment();
        click(entry);
        // Robolectric only records the started intent; handing it back through newIntent does what
        // a singleTop launch would do and delivers it to the running activity.
        controller.newIntent(started(action));
        AppRun.waitUntil(entry, 5000, () -> fragment() != main && fragment() instanceof SettingsFragment);
        return (SettingsFragment) fragment();
    }

    private static AlertDialog dialog() {
        // Only the most recent alert dialog is returned, so after every click that opens a new
        // dialog the tests call dialog() again.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the view itself before its children, so when a dialog has two
        // widgets of a type, the first one in tree order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(AlertDialog dialog, Class<T> type) {
        // Searches from the decor view, so a custom view set on the dialog is searched along with
        // its title and buttons.
        return find(dialog.getWindow().getDecorView(), type);
    }

    @Test
    public void settingsOpensItsFourScreensThroughTheActivityAndStoresWhatTheCodeReads() throws Exception {
        start();
        SettingsFragment main = open(ActionChoice.preference, SettingsFragment.class);
        // The root Settings screen carries no xml argument, or 0, unlike the four sub-screens
        // checked below.
        assertEquals(0, main.getArguments() == null ? 0 : main.getArguments().getInt("preference xml key"));
        // openSettings relies on intents coming back to the same activity, so the manifest's
        // launch mode is checked first.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.getPackageManager()
                .getActivityInfo(new ComponentName(activity, MainActivity.class), 0).launchMode);

        // Each row holds an entry title on the root screen, the suffix of the intent action it
        // starts, and a checkbox on that screen; clicking the checkbox turns it on, which the
        // assertions after the loop read back.
        String[][] screens = {
                {"Backup configuration", "BACKUP_CONFIGURATION", "Keep screen on"},
                {"Partitions", "BACKUP_PARTITION_SELECTION", "Choose partitions"},
                {"Cloud", "BACKUP_CLOUD", "Upload backups"},
                {"Zip", "BACKUP_ZIP", "Zip the backup"}};
        int[] xml = {R.xml.preference_backup_configuration, R.xml.preference_backup_partition,
                R.xml.preference_backup_cloud, R.xml.preference_backup_zip};
        for (int i = 0; i < screens.length; i++) {
            // Every openSettings call first goes back to the root Settings through the side menu,
            // so the screens are opened one after another from the same place.
            SettingsFragment screen = openSettings(screens[i][0], "com.sytanex.twoborange3." + screens[i][1]);
            assertEquals(xml[i], screen.getArguments().getInt("preference xml key"));
            click(screens[i][2]);
        }

        BackupOptions options = new BackupOptions(app);
        assertTrue(options.isKeepScreenOnEnabled());
        // Turned on by the Choose partitions checkbox clicked in the loop.
        assertTrue(options.isAdvancedEnabled());
        // the partitions checked by default: boot, system, data
        assertEquals("bsd", options.getAdvancedOption());
        assertTrue(new BackupPreferences(app).isBackupToCloud());
        assertTrue(new CompressionPreferences(app).isZipEnabled());
    }

    private static final String CONFIGURATION = "com.sytanex.twoborange3.BACKUP_CONFIGURATION";

    @Test
    public void storageDialogStoresTheMountPointChosenInMnt() throws Exception {
        start();
        openSettings("Backup configuration", CONFIGURATION);
        click("Storage");
        AlertDialog dialog = dialog();
        Spinner storages = find(dialog, Spinner.class);
        // a phone's /mnt holds its card (stubs/phone/install.sh makes /mnt/sdcard)
        assertTrue("no storage in /mnt", storages.getCount() > 0);
        // The assertion below indexes the listing of /mnt with this same position, so the
        // spinner's entries are expected in the order that File.listFiles returns.
        int last = storages.getCount() - 1;
        storages.setSelection(last);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(new File("/mnt").listFiles()[last].getAbsolutePath(), new BackupOptions(app).getStoragePath());
    }

    @Test
    public void zipScreenStoresTheLevelOfEachChoiceAndThePassword() throws Exception {
        start();
        openSettings("Zip", "com.sytanex.twoborange3.BACKUP_ZIP");
        click("Zip the backup");
        CompressionPreferences zip = new CompressionPreferences(app);
        // The level stored for each spinner position: 0 gives 1, 1 gives 4 and 2 gives 9. Trace:
        // the first pass opens at position 0, picks 2 and stores 9; the second opens at 2, picks 1
        // and stores 4; the third opens at 1, picks 0 and stores 1.
        int[] levels = {1, 4, 9};
        int shown = 0;
        for (int position : new int[]{2, 1, 0}) {
            click("Compression level");
            Spinner spinner = find(dialog(), Spinner.class);
            // The dialog reopens at the position of the stored level, which shown tracks from the
            // previous pass.
            assertEquals(shown, spinner.getSelectedItemPosition());
            spinner.setSelection(position);
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(levels[position], zip.getCompressionLevel());
            shown = position;
        }

        click("Zip password");
        AlertDialog dialog = dialog();
        // The title is a custom view with its own id, not the dialog's standard title.
        assertEquals("Zip password", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        find(dialog, EditText.class).setText("secret");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("secret", zip.getZipPassword());
    }

    @Test
    public void keeperStoresTheQuantityOfItsSeekBarAndWhenToDelete() throws Exception {
        start();
        openSettings("Backup configuration", CONFIGURATION);
        BackupRetentionPreferences keep = new BackupRetentionPreferences(app);
        click("Backups to keep");
        AlertDialog dialog = dialog();
        SeekBar bar = find(dialog, SeekBar.class);
        // With nothing stored, the bar starts at 0.
        assertEquals(0, bar.getProgress());
        bar.setProgress(3);
        // The checkbox is stored as the delete-old-before-or-after flag read below.
        find(dialog, CheckBox.class).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, keep.getKeepQuantity());
        assertTrue(keep.isDeleteOldBeforeAfter());

        // Reopening shows the stored 3, and the negative button leaves the stored value as it was
        // even though the bar was moved to 0.
        click("Backups to keep");
        bar = find(dialog(), SeekBar.class);
        assertEquals(3, bar.getProgress());
        bar.setProgress(0);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, keep.getKeepQuantity());
        click("Backups to keep");
        // Saving 0 with the positive button leaves no keep quantity at all.
        find(dialog(), SeekBar.class).setProgress(0);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // position 0 keeps all the backups
        assertFalse(keep.hasKeepQuantity());
    }

    @Test
    public void schedulerArmsTheAlarmOfItsDaysAndTimeAndBootArmsItAgain() throws Exception {
        start();
        openSettings("Backup configuration", CONFIGURATION);
        click("Scheduled backup");
        AlertDialog dialog = dialog();
        // Progress 2 is stored as 3 days, as the assertion below shows, so the days are the
        // progress plus one.
        find(dialog, SeekBar.class).setProgress(2);
        TimePicker picker = find(dialog, TimePicker.class);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(30);
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        SchedulerPreferences schedule = new SchedulerPreferences(app);
        assertEquals(3, schedule.getScheduleDays());
        assertEquals(6, schedule.getScheduleHour());
        assertEquals(30, schedule.getScheduleMinute());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm gives the earliest alarm that the shadow holds.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The repeat interval is the day count times one day: 3 × 86,400,000 ms.
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        // The first trigger falls within the next 24 hours at 6:30, whether that is later today or
        // tomorrow.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The pending intent targets ScriptShellService.AlarmProxy, which the alarm reaches when
        // it fires.
        assertEquals(ScriptShellService.AlarmProxy.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // a reboot forgets the alarms
        alarms.cancel(alarm.operation);
        // The boot broadcast must register the alarm again at the same trigger time that the
        // dialog set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        click("Scheduled backup");
        // The neutral button clears the schedule: no alarm stays, and the days go back to -1.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(-1, schedule.getScheduleDays());
    }

    @Test
    public void nextAlarmIsTheNextSetTimeThenKeepsTheDaysOfTheFirstRun() {
        // Needs no start(): BackupScheduler is called directly with the application context.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SchedulerPreferences schedule = new SchedulerPreferences(app);
        // the time of this minute, already past today
        Calendar expected = Calendar.getInstance();
        // The trigger falls on the start of a minute, so the expected time drops seconds and
        // milliseconds too.
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        int hour = expected.get(Calendar.HOUR_OF_DAY);
        int minute = expected.get(Calendar.MINUTE);

        // This minute has already begun, so today's run counts as past and the first trigger is
        // tomorrow; the last argument is false here and true for the case after a boot below.
        BackupScheduler.scheduleAlarm(app, 3, hour, minute, false);
        expected.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(expected.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        // The first run's day of the month is stored as the first exec day.
        assertEquals(expected.get(Calendar.DAY_OF_MONTH), schedule.getFirstExecDay());

        // after a boot: first run 11 days ago, every 3 days -> in 1 day (the 12th)
        expected.add(Calendar.DAY_OF_MONTH, -11);
        // expected was tomorrow, so this stores a first run ten days before today. Runs every 3
        // days fall on days -10, -7, -4, -1 and +2, so the next alarm is two days from now, 12
        // days after the stored date.
        schedule.setFirstExecDate(expected.get(Calendar.DAY_OF_MONTH), expected.get(Calendar.MONTH), expected.get(Calendar.YEAR));
        BackupScheduler.scheduleAlarm(app, 3, hour, minute, true);
        expected.add(Calendar.DAY_OF_MONTH, 12);
        assertEquals(expected.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void diagnosticDownloadsItsPackageFromTheServerAndRunsIt() throws Exception {
        start();
        open(ActionChoice.preference, SettingsFragment.class);
        click("Diagnostic");
        // The positive button confirms the diagnostic's download.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An array so the lambda below can assign the notification it finds.
        Notification[] install = {null};
        AppRun.waitUntil("the install notification", 30000, () -> {
            // Robolectric only records the services the app starts; running them on each poll lets
            // the download go on.
            runStartedServices();
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                // The notification is found by its content text.
                if ("Diagnostic".equals(String.valueOf(shadowOf(notification).getContentText()))) {
                    install[0] = notification;
                }
            }
            return install[0] != null;
        });
        // Sending the content intent does what a tap on the notification would do and starts the
        // diagnostic run.
        install[0].contentIntent.send();
        File log = BackupHelper.getLogFile(app);
        AppRun.waitUntil("the diagnostic's run", 30000, () -> {
            runStartedServices();
            // Waits until the log file holds the text the run writes, then checks below that it
            // also holds a partitions section.
            return log.exists() && FileUtils.readFileToString(log, "UTF-8").contains("onandroid stand-in");
        });
        assertTrue(FileUtils.readFileToString(log, "UTF-8").contains("== partitions"));
    }

    @Test
    public void settingsMenuDetectsTheDeviceAgainAndResetErasesThePreferences() throws Exception {
        start();
        open(ActionChoice.preference, SettingsFragment.class);
        // Device detection again shows a progress dialog until it ends, which the wait polls.
        shadowOf(activity).clickMenuItem(R.id.MenuRedetect);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        AppRun.waitUntil("the detection", 30000, () -> !progress.isShowing());

        // Level 9 is stored first, so the reset back to the default of 1 can be seen.
        new CompressionPreferences(app).setCompressionLevel(9);
        shadowOf(activity).clickMenuItem(R.id.MenuErasePreference);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, new CompressionPreferences(app).getCompressionLevel());
        assertTrue(new DevicePreferences(app).isDeviceIdUnset());
        assertTrue(activity.isFinishing());
        // After the reset the activity finishes and starts again with an intent equal to its
        // launcher intent in action, categories and component.
        assertTrue(activity.getIntent().filterEquals(started(Intent.ACTION_MAIN)));
    }

    @Test
    public void contactSendsTheFeedbackEmailAndOpensTheStorePage() throws Exception {
        start();
        View contact = open(ActionChoice.contact, ContactFragment.class).getView();
        contact.findViewById(R.id.contact_feedback_button).performClick();
        // The positive button of the feedback dialog builds an email, wrapped in a chooser intent.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent email = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The email body carries the device's partition table.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Partition Table:\n\nmajor minor"));

        contact.findViewById(R.id.contact_rate_button).performClick();
        // The rate button opens the store page with a market URI made from the package name.
        assertEquals("market://details?id=" + app.getPackageName(), started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void aboutShowsTheLicencesAndTheForumInItsTabsAndTheChangelog() throws Exception {
        start();
        // The About fragment's root view is the WebView itself.
        WebView page = (WebView) open(ActionChoice.about, AboutFragment.class).getView();
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(2, bar.getTabCount());
        // The licences page is loaded as base64 data, so it is decoded before its text is
        // searched.
        String licences = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), "UTF-8");
        assertTrue(licences.contains("Open source licences"));
        assertTrue(licences.contains("Picasso 2.2.0"));
        // Selecting the second tab loads the forum page into the same WebView.
        bar.getTabAt(1).select();
        assertEquals("http://forum.xda-developers.com/showthread.php?p=35845283/", shadowOf(page).getLastLoadedUrl());

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Changelog", menu.getItem(0).getTitle());
        // closed, then opened again to rate
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // Opened through the menu each time: the negative button only closes it, while the
            // positive button closes it and opens the store page, checked after the loop.
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
            AlertDialog changelog = dialog();
            assertTrue(((TextView) changelog.findViewById(R.id.dialog_title)).getText().toString().startsWith("Changelog\nv1.0 (build 1)"));
            assertTrue(shadowOf(find(changelog, WebView.class)).getLastLoadData().data.contains("<h1>Release: 1.0</h1><ul><li>Backups"));
            press(changelog, button);
            assertFalse(changelog.isShowing());
        }
        assertEquals("market://details?id=" + app.getPackageName(), started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void changelogShowsOnceForANewVersionBeforeABackup() throws Exception {
        // a backup was made with an earlier version
        new FirstRunPreferences(app).isFirstBackup();
        start();
        // The changelog is already up when start() returns, with no click needed.
        AlertDialog changelog = dialog();
        assertTrue(changelog.isShowing());
        assertTrue(((TextView) changelog.findViewById(R.id.dialog_title)).getText().toString().startsWith("Changelog"));
        assertFalse(new FirstRunPreferences(app).isUpdatedToCurrentVersion());
    }

    /** What the phone does with the services the app starts. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        // Each intent builds a new service instance, created and started with flags 0 and start id
        // 1, and that instance is kept for destruction in stop().
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().startCommand(0, 1));
        }
    }
}
