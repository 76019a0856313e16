/*
 * Tests the Logger screen, its notification entry point, the Locale/Tasker plug-in edit and fire
 * path, the plug-in bundle validators, and the manage-space Clear temp screen. Each MainActivity
 * is built through startApp, which stores a device id first and records the controller in started
 * so tearDown can destroy it. A test that destroys an activity itself removes it from that list,
 * so it is not destroyed twice. Waits go through AppRun.waitUntil with a condition, because saves,
 * fragment switches and database writes finish after the click that starts them.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.MenuItemImpl;
import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.EnumPkg.CatChoice;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBackup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.BackupHelper;
import unnamed.BackupOptions;
import unnamed.DevicePreferences;
import unnamed.IntentBundleChecker;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.MessageBundles;
import unnamed.NetworkUtils;
import unnamed.PackageDatabase;
import unnamed.ScriptEditorFragment;
import unnamed.ScriptFinishedNotification;

/** The Logger, the Tasker/Locale plug-in, Clear temp. */
@RunWith(RobolectricTestRunner.class)
public class LoggerPluginTest {
    /**
     * Prefix shared by the host's actions (EDIT_SETTING, FIRE_SETTING) and extras (BUNDLE, BLURB).
     */
    private static final String LOCALE = "com.twofortyfouram.locale.intent.";
    /**
     * Keys inside the plug-in's setting bundle. pluginBundleChecks shows that a third key, an
     * empty message or a non-int version makes the bundle invalid.
     */
    private static final String MESSAGE = "com.yourcompany.yourapp.extra.STRING_MESSAGE";
    private static final String VERSION = "com.yourcompany.yourcondition.extra.INT_VERSION_CODE";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers still alive at the end of a test; tearDown destroys each in turn.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
    }

    private ActivityController<MainActivity> startApp(Intent intent) throws Exception {
        // Every start sees device id 7 already stored.
        new DevicePreferences(app).setDeviceId(7L);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(c);
        return c;
    }

    /**
     * Polls for up to 20 s until the main fragment is an instance of the given screen class.
     */
    private static void waitFor(Activity a, Class<?> screen) throws Exception {
        AppRun.waitUntil(screen.getSimpleName(), 20000, () -> screen.isInstance(MainFragmentNavigator.getMainFragment(a)));
    }

    private static void sideMenu(MainActivity a, ActionChoice choice) throws Exception {
        ListView list = (ListView) MainActivity.getMenuDrawer(a).getMenuView();
        // The menu row is found by the enum's ordinal, so the drawer's rows must follow the
        // declaration order of ActionChoice.
        int at = choice.ordinal();
        // The row view is built from the adapter and clicked at the same index for both position
        // and id.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        AppRun.waitUntil("", 0, () -> true);
    }

    /**
     * True when the save item asks for a place in the action bar. The tests show this happens only
     * while the text has unsaved edits.
     */
    private static boolean saveInBar(MainActivity a) {
        return ((MenuItemImpl) shadowOf(a).getOptionsMenu().findItem(R.id.logger_save_log)).requestsActionButton();
    }

    @Test
    public void loggerFromTheSideMenuEditsSavesSharesAndAsksBeforeLeavingUnsavedText() throws Exception {
        File log = BackupHelper.getLogFile(app);
        FileUtils.writeStringToFile(log, "old log\n", StandardCharsets.UTF_8);
        MainActivity a = startApp(null).get();
        waitFor(a, BackupFragment.class);
        sideMenu(a, ActionChoice.logger);
        waitFor(a, ScriptEditorFragment.class);
        EditText editor = (EditText) a.findViewById(R.id.ScriptView);
        assertEquals("old log\n", editor.getText().toString());
        assertEquals("Logger", a.getTitle().toString());
        // The log was just loaded and not edited, so save stays out of the bar.
        assertFalse(saveInBar(a));

        editor.append("note\n");
        assertTrue(saveInBar(a));
        shadowOf(a).clickMenuItem(R.id.logger_save_log);
        // The save finishes in the background, so the test waits for its toast before reading the
        // file.
        AppRun.waitUntil("the saved log", 5000, () -> "Text saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("old log\nnote\n", BackupHelper.readFileText(log));
        assertFalse(saveInBar(a));

        shadowOf(a).clickMenuItem(R.id.logger_share_log);
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the log text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("old log\nnote\n", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        editor.append("more\n");
        // Leaving the Logger with "more" unsaved brings up a question; its positive button saves
        // before leaving.
        sideMenu(a, ActionChoice.backup);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("edited and not saved"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the log saved on leaving", 5000,
                () -> "old log\nnote\nmore\n".equals(BackupHelper.readFileText(log)));
    }

    @Test
    public void logNotificationOpensTheLoggerInTheRunningAppAndOnALaterStart() throws Exception {
        ActivityController<MainActivity> running = startApp(null);
        waitFor(running.get(), BackupFragment.class);
        new ScriptFinishedNotification(app).update();
        // The script-finished notification is read by its id, and its content intent must open the
        // Logger.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(987654321);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.sytanex.twoborange3.OPEN_LOGGER", open.getAction());

        // The same intent is delivered twice: once to the running activity as a new intent, and
        // once as the launch intent of a fresh start.
        running.newIntent(open);
        waitFor(running.get(), ScriptEditorFragment.class);
        // destroy returns the controller itself, so remove drops it from started and tearDown does
        // not destroy it a second time.
        started.remove(running.pause().stop().destroy());

        MainActivity later = startApp(open).get();
        waitFor(later, ScriptEditorFragment.class);
    }

    @Test
    public void aSaveThatEndsAfterTheLoggerIsLeftStillSavesAndConfirms() throws Exception {
        ActivityController<MainActivity> c = startApp(new Intent("com.sytanex.twoborange3.OPEN_LOGGER"));
        MainActivity a = c.get();
        waitFor(a, ScriptEditorFragment.class);
        ((EditText) a.findViewById(R.id.ScriptView)).setText("saved late\n");

        // the save's background work waits until the user has left the Logger
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now queues on the paused executor and runs only at runAll, after the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(a).clickMenuItem(R.id.logger_save_log);
        a.finish();
        started.remove(c.pause().stop().destroy());
        // The queued save runs with no activity left, yet it must still write the file and show
        // its toast.
        background.runAll();
        AppRun.waitUntil("the saved log", 5000, () -> "Text saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("saved late\n", BackupHelper.readFileText(BackupHelper.getLogFile(app)));
    }

    @Test
    public void localeHostEditsTheSettingAndItsFireStartsTheBackup() throws Exception {
        // the host's part: find the edit activity, take its result, fire the setting back
        Intent edit = new Intent(LOCALE + "action.EDIT_SETTING").setPackage(app.getPackageName());
        // The edit activity is found by resolving the host's EDIT_SETTING intent against this
        // package, as a host would.
        String editor = app.getPackageManager().resolveActivity(edit, 0).activityInfo.name;
        // The edit activity finishes as soon as it is set up, so its result is already available.
        Activity done = Robolectric.buildActivity(Class.forName(editor).asSubclass(Activity.class), edit).setup().get();
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        Intent result = shadowOf(done).getResultIntent();
        Bundle setting = result.getBundleExtra(LOCALE + "extra.BUNDLE");
        assertEquals("Ready!", result.getStringExtra(LOCALE + "extra.BLURB"));
        assertTrue(MessageBundles.isValidMessage(setting));
        // The version code stored in the setting is 1.
        assertEquals(1, setting.getInt(VERSION));

        // A bundle holding only another plug-in's key must be ignored: no service may start.
        Bundle foreign = new Bundle();
        foreign.putString("com.other.plugin.extra.SETTING", "x");
        app.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").setPackage(app.getPackageName())
                .putExtra(LOCALE + "extra.BUNDLE", foreign));
        AppRun.waitUntil("", 0, () -> true);
        assertNull("another plug-in's setting", shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").setPackage(app.getPackageName())
                .putExtra(LOCALE + "extra.BUNDLE", setting).putExtra(LOCALE + "extra.BLURB", "Ready!"));
        AppRun.waitUntil("", 0, () -> true);
        // The valid setting starts ScriptShellService with a ToExecuteWrapperBackup under the
        // literal extra key checked below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScriptShellService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getExtras().getSerializable("the key to get the listener with preexecute commands")
                instanceof ToExecuteWrapperBackup);
    }

    @Test
    public void pluginBundleChecks() {
        // The bundle is valid as created; each step below breaks one rule and then restores it
        // before the next.
        Bundle b = MessageBundles.createMessageBundle(app, "Ready!");
        b.putString("other", "x");
        assertFalse("a third key", MessageBundles.isValidMessage(b));
        b.remove("other");
        b.putString(MESSAGE, "");
        assertFalse("an empty message", MessageBundles.isValidMessage(b));
        b.putString(MESSAGE, "Ready!");
        b.putString(VERSION, "1");
        assertFalse("a version code that is no int", MessageBundles.isValidMessage(b));
        assertFalse(MessageBundles.isValidMessage(null));

        assertFalse(IntentBundleChecker.isIntentCorrupted(new Intent().putExtra(LOCALE + "extra.BUNDLE", b)));
        // An intent with no bundle at all is not reported as corrupted.
        assertFalse(IntentBundleChecker.isIntentCorrupted(new Intent()));
        // a bundle from a parcel that holds a value of no known type
        Parcel p = Parcel.obtain();
        // The first int is a placeholder for the bundle's length; it is overwritten once the
        // contents have been written.
        p.writeInt(0);
        p.writeInt(0x4C444E42); // 'BNDL'
        int start = p.dataPosition();
        // One entry follows, with the key "key" and -77 read as its value's type.
        p.writeInt(1);
        p.writeString("key");
        p.writeInt(-77);
        int end = p.dataPosition();
        p.setDataPosition(0);
        // The length written is the byte count from just after the header to the end of the single
        // entry.
        p.writeInt(end - start);
        // Rewinding to the start lets readBundle read the length, the header and then the entry.
        p.setDataPosition(0);
        Bundle broken = p.readBundle();
        assertTrue(IntentBundleChecker.isBundleCorrupted(broken));
        // After the check, the broken bundle holds no entries.
        assertTrue(broken.isEmpty());
    }

    @Test
    public void clearTempFromManageSpaceEmptiesTheStorageRootAndThePackageDatabase() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        // One nested backup file and one file in the app's own folder, both under the temporary
        // root.
        FileUtils.writeStringToFile(new File(storage, "clockworkmod/backup/b1/system.img"), "img", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(storage, "2borange/tmp.zip"), "zip", StandardCharsets.UTF_8);
        new BackupOptions(app).setStoragePath(storage.getPath());
        PackageDatabase db = PackageDatabase.getInstance(app);
        db.savePackage(NetworkUtils.getGson().fromJson("{\"id\":3,\"name\":\"Tool\"}", PackageObject.class));
        // The package save completes asynchronously, so the count is polled.
        AppRun.waitUntil("the saved package", 5000, () -> db.getPackages(CatChoice.all).size() == 1);

        // The Clear temp screen is found through the manifest's manageSpaceActivity, the screen
        // Android opens from the app's storage settings.
        String manageSpace = app.getApplicationInfo().manageSpaceActivityName;
        Activity clear = Robolectric.buildActivity(Class.forName(manageSpace).asSubclass(Activity.class)).setup().get();
        assertTrue(clear.isFinishing());
        // The whole root directory is removed, not only its contents, and the package table is
        // emptied as well.
        AppRun.waitUntil("the storage root emptied", 5000,
                () -> !storage.exists() && db.getPackages(CatChoice.all).isEmpty());
    }
}
