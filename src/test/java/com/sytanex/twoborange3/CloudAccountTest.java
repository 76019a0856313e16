/*
 * Drives the cloud-selection dialog and the FTP configuration screen under Robolectric, and checks
 * what each choice leaves in the app's preferences. The helper choose builds CloudSelection,
 * clicks the radio button at the given index, presses the positive button and idles the looper.
 * Each test then follows the screen, picker or dialog that the choice starts. The FTP tests fill
 * and click the ConfigureFTPDialog's AlertDialog directly through field and test, with a real
 * FtpServer from ZipCloudUploadTest serving a private app directory. That server is stopped in a
 * finally block so a failing assertion does not leave it running.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Other.Preference.CloudSelection;
import com.sytanex.twoborange3.Activities.Other.Preference.ConfigureFTPDialog;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BackupPreferences;
import unnamed.CompressionPreferences;
import unnamed.FtpPreferences;
import unnamed.GoogleCloudPreferences;

/** Link a Dropbox or Google Drive account, configure FTP. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    /**
     * JUnit makes a new test instance per test, so each test reads and writes the preferences of
     * the application Robolectric sets up for that test.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The handler is held in a static of CloudSelection, so a handler left by an earlier test's
     * activity would otherwise still be set when this test starts.
     */
    @Before
    public void setUp() {
        // the app's process is new for each test
        CloudSelection.setPendingHandler(null);
    }

    @Test
    public void linksDropboxThenGoogleDrive() throws Exception {
        ActivityController<CloudSelection> dropbox = choose(0);
        // back from the sign-in screen
        dropbox.pause().resume();
        // The finish dialog is posted during resume, so the looper must run before the latest
        // dialog's title can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("Click OK to finish", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        BackupPreferences prefs = new BackupPreferences(app);
        // Both flags must hold: Dropbox is the chosen cloud, and the cloud counts as configured.
        assertTrue(prefs.isDropboxCloud() && prefs.isCloudConfigured());

        // The account goes into the shadow AccountManager before option 1 is chosen, so the name
        // returned by the picker below matches an account on the device.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        ActivityController<CloudSelection> drive = choose(1);
        // Choosing option 1 starts an activity for a result; its intent is kept so the result
        // below can be delivered against it.
        Intent picker = shadowOf(drive.get()).getNextStartedActivityForResult().intent;
        drive.pause();
        // Pausing before the result and resuming after it follows the lifecycle of a picker
        // returning over the activity.
        shadowOf(drive.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        drive.resume();
        assertEquals("user@example.com", new GoogleCloudPreferences(app).getLogin());
        assertTrue(prefs.isGoogleCloud() && prefs.isCloudConfigured());
        // Switching to the second cloud also turns on split zip in the compression preferences.
        assertTrue(new CompressionPreferences(app).isSplitZip());
    }

    @Test
    public void testsAndSavesTheFtpSettings() throws Exception {
        File home = app.getDir("ftp", Context.MODE_PRIVATE);
        // The directory is created so the path "backups" entered below names a folder that exists
        // on the server.
        new File(home, "backups").mkdir();
        FtpServer ftp = ZipCloudUploadTest.ftp(home);
        try {
            choose(2);
            Intent configure = shadowOf(app).getNextStartedActivity();
            ConfigureFTPDialog activity = Robolectric.buildActivity(ConfigureFTPDialog.class, configure).setup().get();
            AlertDialog dialog = ConfigureFTPDialog.getDialog(activity);
            TextView error = ConfigureFTPDialog.getErrorView(activity);
            field(dialog, R.id.ftp_login, "backup");
            field(dialog, R.id.ftp_password, "secret");
            field(dialog, R.id.ftp_path, "backups");
            // The port is read back from the running server instead of being written as a
            // constant.
            field(dialog, R.id.ftp_port, String.valueOf(ZipCloudUploadTest.ftpPort(ftp)));

            // With the address still empty, the neutral (test) button only reports missing data
            // and marks the address field with an error.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            assertEquals("Missing some information :-(", error.getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.ftp_address)).getError() != null);

            // A ".invalid" host never resolves, so the test fails quickly and its message names
            // the host.
            field(dialog, R.id.ftp_address, "ftp.invalid");
            test(dialog, error);
            assertTrue(error.getText().toString(), error.getText().toString().contains("ftp.invalid"));

            field(dialog, R.id.ftp_address, "127.0.0.1");
            test(dialog, error);
            assertEquals("FTP connection test success", error.getText().toString());

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(activity.isFinishing());
            FtpPreferences ftpPrefs = new FtpPreferences(app);
            // The path entered as "backups" is stored with a slash on both sides.
            assertEquals("/backups/", ftpPrefs.getPath());
            assertEquals(ZipCloudUploadTest.ftpPort(ftp), ftpPrefs.getPort());
            assertTrue(new BackupPreferences(app).isFtpCloud() && new BackupPreferences(app).isCloudConfigured());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void keepsTheFtpEditsWhenTheScreenIsMadeAgain() {
        // The stored settings include the active connection that the spinner change below
        // replaces.
        new FtpPreferences(app).saveSettings("backup", "secret", false, "127.0.0.1", 21, "/backups/", false);
        ActivityController<ConfigureFTPDialog> screen = Robolectric.buildActivity(ConfigureFTPDialog.class).setup();
        AlertDialog dialog = ConfigureFTPDialog.getDialog(screen.get());
        field(dialog, R.id.ftp_port, "2121");
        // passive in place of the stored active connection
        ((Spinner) dialog.findViewById(R.id.ftp_connection_type)).setSelection(0);
        // turning the phone makes the screen again
        screen.recreate();
        // recreate builds a new activity, so its dialog must be fetched again before the restored
        // edits are read.
        dialog = ConfigureFTPDialog.getDialog(screen.get());
        assertEquals("2121", ((TextView) dialog.findViewById(R.id.ftp_port)).getText().toString());
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.ftp_connection_type)).getSelectedItemPosition());
    }

    /** The cloud dialog as the app opens it: a radio choice, then CONFIGURE. */
    static ActivityController<CloudSelection> choose(int option) {
        ActivityController<CloudSelection> c = Robolectric.buildActivity(CloudSelection.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        radios(dialog.getWindow().getDecorView()).getChildAt(option).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * Searches depth-first and returns the first RadioGroup found, or null if the view tree holds
     * none.
     */
    static RadioGroup radios(View v) {
        if (v instanceof RadioGroup) return (RadioGroup) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioGroup r = radios(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static void field(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * Waits up to 30 s for the status text to change from "Testing...". If the text is never
     * "Testing...", the wait ends at once.
     */
    static void test(AlertDialog dialog, final TextView error) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.waitUntil("the FTP test", 30000, () -> !error.getText().toString().equals("Testing..."));
    }
}
