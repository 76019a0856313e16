/*
 * Robolectric tests drive the script runner end to end. They start MainActivity and wait for its
 * Backup screen, write a package's script into its backup directory, open the execution dialog and
 * click its buttons. The ScriptShellService is then built by hand from the intent the activity
 * tried to start. Output is read either from the dialog's EditText or from an Output subscriber on
 * the bus. Real shell processes run, so every check polls with a time limit, and each activity,
 * service and subscriber a test makes is recorded in the lists below so tearDown can release it.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.Activities.Other.StopService;
import com.sytanex.twoborange3.Fragment.ODelta.XDeltaHelper;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBase;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperForPackages;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperODeltaDelta;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperODeltaPatcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.BackupHelper;
import unnamed.BusHolder;
import unnamed.ComponentsMissingEvent;
import unnamed.DeltaExe1Tool;
import unnamed.DevicePreferences;
import unnamed.ExecutionEvent;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.NetworkUtils;
import unnamed.ScriptExecutionDialog;

/** The script runner, its dialog, its stop, and the ODelta jobs run through it. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers and subscribers are added by the helpers and emptied only by tearDown, so
     * anything created outside the helpers must be added here by hand to be released.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<Object> subscribers = new ArrayList<>();

    /** Collects the output events, as the dialog gets them. */
    public static class Output {
        /**
         * Events arrive in posting order; the tests treat the last one as holding the whole output
         * once its isDone is true.
         */
        final List<ExecutionEvent> events = new ArrayList<>();
        /**
         * Set on the first ComponentsMissingEvent and never reset, so one event is enough for the
         * wait that reads it.
         */
        boolean componentsMissing;

        @Subscribe
        public void on(ExecutionEvent e) {
            events.add(e);
        }

        /**
         * Otto picks handlers by parameter type, so both methods can share the name on and still
         * receive different events.
         */
        @Subscribe
        public void on(ComponentsMissingEvent e) {
            componentsMissing = true;
        }
    }

    /** The phone without deltaexe1: the tool's file check looks at a path that does not exist. */
    @Implements(DeltaExe1Tool.class)
    public static class ShadowMissingDeltaExe1 {
        @Implementation
        protected String getPath() {
            return "/system/bin/deltaexe1-not-installed";
        }
    }

    @After
    public void tearDown() {
        // Subscribers leave the bus before services and activities are destroyed, so nothing
        // posted during shutdown lands in a finished test's Output; activities go through pause,
        // stop and destroy in lifecycle order.
        for (Object s : subscribers) BusHolder.getBus().unregister(s);
        for (ServiceController<?> s : services) s.destroy();
        for (ActivityController<?> a : activities) a.pause().stop().destroy();
    }

    private MainActivity startApp() throws Exception {
        // The device id is stored before the activity is built, so it is already present during
        // setup.
        new DevicePreferences(app).setDeviceId(7L);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(c);
        // Polls for up to 20000 ms until the navigator's main fragment is a BackupFragment.
        AppRun.waitUntil("the Backup screen", 20000,
                () -> MainFragmentNavigator.getMainFragment(c.get()) instanceof BackupFragment);
        return c.get();
    }

    /** A downloaded package whose script.txt holds the given lines. */
    private ToExecuteWrapperForPackages pack(boolean root, String... script) throws Exception {
        // The boolean root is spliced into the JSON as the execution field, and id 41 matches the
        // BackupHelper id below, so the wrapper refers to the directory written here.
        PackageObject p = NetworkUtils.getGson().fromJson(
                "{\"id\":41,\"name\":\"Demo\",\"version\":\"1\",\"execution\":" + root + "}", PackageObject.class);
        File dir = new File(new BackupHelper(app, 41).getBackupDir());
        dir.mkdirs();
        // Lines are joined with "\n" and get no trailing newline, so ("echo a", "echo b") becomes
        // "echo a\necho b".
        FileUtils.writeStringToFile(new File(dir, "script.txt"), String.join("\n", script), StandardCharsets.UTF_8);
        // "[]" is an empty JSON list, meaning the package names no files.
        FileUtils.writeStringToFile(new File(dir, "list_of_files.txt"), "[]", StandardCharsets.UTF_8);
        return new ToExecuteWrapperForPackages(p);
    }

    private ScriptShellService runService(Intent intent) {
        // Fails early if the captured intent targets any component other than the service.
        assertEquals(ScriptShellService.class.getName(), intent.getComponent().getClassName());
        ServiceController<ScriptShellService> c = Robolectric.buildService(ScriptShellService.class, intent).create();
        services.add(c);
        // Calls onStartCommand with flags 0 and start id 1.
        return c.startCommand(0, 1).get();
    }

    private Output listen() {
        Output o = new Output();
        subscribers.add(o);
        BusHolder.getBus().register(o);
        return o;
    }

    private static AlertDialog openDialog(MainActivity a, ToExecuteWrapperBase wrapper) throws Exception {
        ScriptExecutionDialog.show(a, wrapper);
        // DialogFragment.show only commits a transaction, so the fragment can be found by its tag
        // only after pending work has run; the always-true condition with a zero limit stands
        // between the two.
        AppRun.waitUntil("", 0, () -> true);
        return (AlertDialog) ((ScriptExecutionDialog) a.getFragmentManager()
                .findFragmentByTag("dialog script executor")).getDialog();
    }

    private static String text(AlertDialog d) {
        // The dialog's content view must be an EditText, or this cast fails.
        return ((EditText) shadowOf(d).getView()).getText().toString();
    }

    private void reportRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ScriptShellService.class);
        // Robolectric lists no running services unless told, so the ActivityManager shadow is
        // given one entry naming ScriptShellService; getRunningServices then reports it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private CharSequence notificationText(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when no notification has this id; callers wrap the result in
        // String.valueOf, so they compare against "null" instead of throwing.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void runsAScriptFromTheDialogAndShowsItsOutputAgainWhenReopened() throws Exception {
        MainActivity a = startApp();
        // The script echoes, then checks for a file named go every 0.2 s, up to 150 times (about
        // 30 s), before its final echo.
        ToExecuteWrapperForPackages wrapper = pack(false, "echo first",
                "for i in $(seq 150); do [ -f go ] && break; echo waiting; sleep 0.2; done", "echo second");
        AlertDialog d = openDialog(a, wrapper);
        // The dialog text is passed as the failure message, so a failing run shows what was
        // displayed.
        assertTrue(text(d), text(d).contains("confirm the installation of \"Demo (1)\""));

        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric only records the start request, so the service is built and started from
        // that recorded intent.
        ScriptShellService service = runService(shadowOf(a).getNextStartedService());
        reportRunning();
        // Seeing "first\nwaiting" before the script ends shows that output streams into the dialog
        // while it runs.
        AppRun.waitUntil("the first output", 20000, () -> text(d).contains("first\nwaiting"));
        assertEquals("Stop", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(123456789, shadowOf(service).getLastForegroundNotificationId());

        // Hide: the dialog goes, the script goes on; the dialog opened again shows its output
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitUntil("", 0, () -> true);
        assertFalse(d.isShowing());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // A different package is passed on purpose: the reopened dialog must show the running
        // output, not this package's confirmation.
        AlertDialog again = openDialog(a, pack(false, "echo unused"));
        assertTrue(text(again).contains("first\nwaiting"));
        assertEquals("Stop", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The script finds go through a relative path, so creating it in the backup directory ends
        // the wait loop.
        new File(new BackupHelper(app, 41).getBackupDir(), "go").createNewFile();
        AppRun.waitUntil("the end of the run", 10000, () -> text(again).contains("--- END ---"));
        assertTrue(text(again).contains("second\n"));
        assertEquals("Close", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Script execution is finished :-)", String.valueOf(notificationText(987654321)));
        String log = BackupHelper.readFileText(BackupHelper.getLogFile(app));
        // The log starts with its header and holds the script text with "exit" after its last
        // line, followed by the output.
        assertTrue(log, log.startsWith("Log done on ") && log.contains("echo second\nexit\n") && log.contains("\nsecond\n"));
    }

    @Test
    public void stopsARunningScriptAfterAskingAndCancelReopensTheApp() throws Exception {
        MainActivity a = startApp();
        // $$ is the shell's own pid, written to a file named pid in the backup directory; the loop
        // then prints tick for up to about 30 s.
        AlertDialog d = openDialog(a, pack(true, "echo $$ > pid", "for i in $(seq 150); do echo tick; sleep 0.2; done"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScriptShellService service = runService(shadowOf(a).getNextStartedService());
        reportRunning();
        AppRun.waitUntil("the script's output", 20000, () -> text(d).contains("tick"));
        // On Linux, /proc/<pid> exists only while that process lives, so this file tracks whether
        // the script is still running.
        File pid = new File("/proc/" + FileUtils.readFileToString(
                new File(new BackupHelper(app, 41).getBackupDir(), "pid"), StandardCharsets.UTF_8).trim());
        assertTrue(pid.exists());

        // the running notification asks StopService; Cancel there reopens the app and leaves the script running
        Intent fromNotification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals("stop script execution", fromNotification.getAction());
        StopService asking = Robolectric.buildActivity(StopService.class, fromNotification).setup().get();
        // The negative button is Cancel; it must close StopService without touching the script.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitUntil("", 0, () -> true);
        assertTrue(asking.isFinishing());
        Intent reopened = shadowOf(asking).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The process is still alive after Cancel.
        assertTrue(pid.exists());

        // the dialog's Stop asks too; STOP kills the process
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // While a run is active, the dialog's positive button starts StopService instead of the
        // service.
        Intent fromDialog = shadowOf(a).getNextStartedActivity();
        assertEquals(StopService.class.getName(), fromDialog.getComponent().getClassName());
        // Recorded here so tearDown destroys this activity.
        activities.add(Robolectric.buildActivity(StopService.class, fromDialog).setup());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to stop the execution?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The process ends only after STOP is confirmed.
        AppRun.waitUntil("the script's process to end", 10000, () -> !pid.exists());
        AppRun.waitUntil("the service to stop", 5000, () -> shadowOf(service).isStoppedBySelf());
        assertEquals("Execution stopped by User. -S", String.valueOf(notificationText(987654321)));
    }

    @Test
    public void aRotatedDialogIsBuiltForTheNewActivityAndStillStartsTheScript() throws Exception {
        MainActivity a = startApp();
        // startApp has just appended this controller, so it is the last in the list.
        ActivityController<?> controller = activities.get(activities.size() - 1);
        AlertDialog d = openDialog(a, pack(false, "echo rotated"));
        String shown = text(d);

        // the phone turned while the dialog waits for START
        controller.recreate();
        AppRun.waitUntil("", 0, () -> true);
        android.app.Activity rotated = (android.app.Activity) controller.get();
        ScriptExecutionDialog f = (ScriptExecutionDialog) rotated.getFragmentManager().findFragmentByTag("dialog script executor");
        assertTrue("still open", f != null);
        AlertDialog again = (AlertDialog) f.getDialog();
        Context owner = again.getContext();
        // A dialog's context is often wrapped, for example in a ContextThemeWrapper, so base
        // contexts are unwrapped until an Activity appears.
        while (!(owner instanceof android.app.Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        org.junit.Assert.assertSame("the dialog's window is the new activity's", rotated, owner);
        assertTrue(again.isShowing());
        // The restored dialog still shows the same confirmation text.
        assertEquals(shown, text(again));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // START on the rebuilt dialog must send its start request through the new activity.
        assertEquals(ScriptShellService.class.getName(), shadowOf(rotated).getNextStartedService().getComponent().getClassName());
        assertEquals("Stop", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void outputIsReadCharByCharWithBackspacesAndPostedAtMostThreeTimesASecond() throws Exception {
        Output out = listen();
        runService(ScriptShellService.createIntent(app, pack(false,
                "printf 'ab\\bc\\n'", "i=0; while [ $i -lt 300 ]; do echo line$i; i=$((i+1)); done")));
        AppRun.waitUntil("the last output", 10000,
                () -> !out.events.isEmpty() && out.events.get(out.events.size() - 1).isDone());
        String all = out.events.get(out.events.size() - 1).getText();
        // Each event carries all output so far, so the last one ends with the final line, a blank
        // line and the end marker.
        assertTrue(all, all.contains("\nac\nline0\n") && all.endsWith("line299\n\n--- END ---\n"));
        // 3 a second at most (the 300 lines take well under a second), not one event a line
        assertTrue("events: " + out.events.size(), out.events.size() < 30);
        String log = BackupHelper.readFileText(BackupHelper.getLogFile(app));
        // The log gets the same backspace handling but ends at the last output line, without the
        // end marker.
        assertTrue(log.contains("\nac\nline0\n") && log.endsWith("line299\n"));
    }

    @Test
    public void odeltaMakesADeltaOfTwoVersionsThatRebuildsTheSecondFromTheFirst() throws Exception {
        startApp();
        File root = Files.createTempDirectory("odelta").toFile();
        File v1 = new File(root, "v1"), v2 = new File(root, "v2");
        write(v1, "a.txt", "version one of a\n");
        // The two b.bin files differ only in their last character, so the delta for them is a
        // patch file and not a copy.
        write(v1, "sub/b.bin", "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb1\n");
        write(v2, "a.txt", "version two of a, longer\n");
        write(v2, "sub/b.bin", "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb2\n");
        write(v2, "c.txt", "new in version two\n");
        File patch = new File(root, "patch"), rebuilt = new File(root, "rebuilt");

        run(new ToExecuteWrapperODeltaDelta(app, v1.getPath(), v2.getPath(), patch.getPath()));
        // A patch keeps the file's relative path and adds the .xdelta3 suffix.
        assertTrue(new File(patch, "sub/b.bin.xdelta3").isFile());
        run(new ToExecuteWrapperODeltaPatcher(app, v1.getPath(), rebuilt.getPath(), patch.getPath()));
        // c.txt exists only in v2, so the rebuilt tree must get it from the patch directory alone.
        for (String f : new String[]{"a.txt", "sub/b.bin", "c.txt"}) {
            assertTrue(f, FileUtils.contentEquals(new File(v2, f), new File(rebuilt, f)));
        }

        // --applypatch: the file to patch becomes the second version, and no other file is left
        File one = write(root, "single/a.txt", "version one of a\n");
        // --applypatch takes the patch file, then the file it rewrites in place.
        XDeltaHelper.main("--applypatch", new File(patch, "a.txt.xdelta3").getPath(), one.getPath());
        assertTrue(FileUtils.contentEquals(new File(v2, "a.txt"), one));
        // The directory holding the file contains only that file after patching.
        assertEquals(1, one.getParentFile().list().length);
    }

    @Test
    @Config(instrumentedPackages = "unnamed.DeltaExe1Tool", shadows = ShadowMissingDeltaExe1.class)
    public void odeltaWithoutDeltaexe1TakesTheToolInstallPath() throws Exception {
        MainActivity a = startApp();
        Output out = listen();
        File root = Files.createTempDirectory("odelta").toFile();
        write(root, "v1/a.txt", "1\n");
        write(root, "v2/a.txt", "2\n");
        runService(ScriptShellService.createIntent(app, new ToExecuteWrapperODeltaDelta(app,
                root + "/v1", root + "/v2", root + "/patch")));
        // Waits for two things: the missing-components event, and loader 0 replaced by one whose
        // class name ends in PackageRequestLoader.
        AppRun.waitUntil("the missing tool", 10000, () -> out.componentsMissing
                && a.getLoaderManager().getLoader(0).getClass().getName().endsWith("PackageRequestLoader"));
        // No patch directory is created when the tool is missing.
        assertFalse(new File(root, "patch").exists());
        AppRun.waitUntil("the error notification", 5000,
                () -> "Execution stopped by the user".equals(String.valueOf(notificationText(987654321))));
    }

    private void run(ToExecuteWrapperBase wrapper) throws Exception {
        ScriptShellService s = runService(ScriptShellService.createIntent(app, wrapper));
        // The wrapper's dialog title serves as the wait's description; the run counts as done when
        // the service stops itself.
        AppRun.waitUntil(wrapper.getDialogTitle(), 20000, () -> shadowOf(s).isStoppedBySelf());
        // The controller is taken out of the list and destroyed now, so the next run's controller
        // is last in the list and tearDown does not destroy this one again.
        services.remove(services.size() - 1).destroy();
    }

    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // FileUtils.writeStringToFile creates missing parent directories, so names such as
        // "sub/b.bin" need no mkdirs.
        FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
        return f;
    }
}
