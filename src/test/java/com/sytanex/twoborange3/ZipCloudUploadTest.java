/*
 * Runs the app's zip and cloud-upload services end to end under Robolectric, against a local
 * Apache FtpServer and the CloudServers instance. The tests check the bytes that land on each
 * cloud, what gets cleaned and deleted, and the text of the result notification. Each test writes
 * default preferences with prefs() and backup folders with backup(). It then triggers the flow
 * through a menu, a dialog or a service's static start method. Each start intent the app queues
 * goes to run(), which pops it, so run() calls must follow the order in which the app queues its
 * starts. Work on background threads is awaited by joining the upload thread or by polling with
 * AppRun.waitUntil.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.Activities.Other.StopService;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.Services.Upload.CloudService;
import com.sytanex.twoborange3.Services.Zip.ZipperService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBackup;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CloudServers;
import unnamed.BackupDialogs;
import unnamed.BackupPaths;
import unnamed.BackupPreferences;
import unnamed.DevicePreferences;
import unnamed.DropboxClient;
import unnamed.FtpSession;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;

/** Zip a backup, upload it to each cloud, stop either from its notification. */
@RunWith(RobolectricTestRunner.class)
public class ZipCloudUploadTest {
    /**
     * Name of the backup folder each test treats as the newest; a folder made with an earlier name
     * is expected to survive an upload.
     */
    static final String BACKUP = "2026-12-15.16.00.00";
    /**
     * text(), title() and stop() look notifications up by these ids, so the ids must equal the
     * ones the zip, upload and result notifications are posted under, or those helpers find
     * nothing.
     */
    static final int ZIP_ID = 123456789, UPLOAD_ID = 369258147, RESULT_ID = 741852963;
    Application app;
    File work;
    /**
     * A new instance is made in setUp for every test; the Dropbox and Drive assertions seed and
     * read files through it.
     */
    CloudServers clouds;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Holds the reference image from backup(), the FTP home, the extraction output and the
        // clouds' files.
        work = app.getDir("work", Context.MODE_PRIVATE);
        clouds = CloudServers.start(new File(work, "clouds"));
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so no test sees another test's
        // clouds instance.
        clouds.close();
    }

    @Test
    public void zipsTheLastBackupWithAesThenUploadsItToFtp() throws Exception {
        File home = new File(work, "ftp");
        FtpServer ftp = ftp(home);
        try {
            // The port is read from the running server because its listener binds to port 0.
            // Clean-cloud, level-9 zipping with a password and delete-after-success each have an
            // assertion below.
            prefs("type of selected cloud", "FTP Cloud", "ftp_address", "127.0.0.1", "ftp_port", ftpPort(ftp),
                    "ftp_login", "backup", "ftp_password", "secret", "ftp_path", "/backups/",
                    "ftp_passive_connection", true, "backup_zip", true, "zip_password", "s3cret",
                    "backup_compressor", 9, "backup_clean_cloud", true, "backup_delete_after_success", true);
            // Sits under the FTP target folder, so the clean step has to remove it before the new
            // zip is stored.
            File stale = new File(home, "backups/old/2026-01-01.zip");
            FileUtils.writeStringToFile(stale, "old", "UTF-8");
            // The older backup is made first because every backup() call overwrites
            // work/system.img, which leaves the newest backup's bytes as the reference.
            File older = backup("2026-12-14.10.00.00", 1000);
            File backup = backup(BACKUP, 1 << 20);

            menuUpload(startApp());
            // The zip runs on a thread, and its end queues the CloudService start, so the next
            // line polls for that intent before run() can pop it.
            run(ZipperService.class);
            AppRun.waitUntil("the upload's start", 60000, () -> startedService() != null);
            // A join with a timeout returns quietly if the thread is still running, so a hung
            // upload fails the assertions below instead of blocking the test.
            CloudService.getUploadThread(run(CloudService.class)).join(60000);

            File landed = new File(home, "backups/" + BACKUP + ".zip");
            ZipFile zip = new ZipFile(landed);
            assertTrue(zip.isEncrypted());
            // In zip4j an AES strength of 3 means 256-bit keys, so this shows that zip_password
            // gave AES-256 encryption.
            assertEquals(3, ((net.lingala.zip4j.model.FileHeader) zip.getFileHeaders().get(0))
                    .getAesExtraDataRecord().getAesStrength());
            zip.setPassword("s3cret");
            zip.extractAll(new File(work, "out").getPath());
            // The extracted path shows that the zip keeps the backup folder's name as its top
            // entry.
            assertSame(new File(work, "system.img"), new File(work, "out/" + BACKUP + "/system.img"));
            assertFalse(stale.exists());
            // With delete-after-success, the zipped copy and the uploaded backup folder are both
            // gone, while the older backup stays.
            assertFalse(new File(BackupPaths.getZippedBackupPath(app)).exists());
            assertFalse(backup.exists());
            assertTrue(older.exists());
            assertEquals("Uploaded successfully", text(RESULT_ID));
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void uploadsTheLastBackupToDropboxAfterCleaningIt() throws Exception {
        prefs("type of selected cloud", "Dropbox Cloud", "dropbox_login", "key1", "dropbox_password", "secret1",
                "backup_clean_cloud", true, "backup_delete_after_success", true);
        File stale = clouds.dropboxFile("/2BOrange Backup/old/system.img");
        FileUtils.writeStringToFile(stale, "old", "UTF-8");
        File older = backup("2026-12-14.10.00.00", 1000);
        File backup = backup(BACKUP, 5 << 20);

        menuUpload(startApp());
        // With backup_zip unset, the menu starts CloudService directly; run() would fail its class
        // check if a ZipperService intent came first.
        CloudService.getUploadThread(run(CloudService.class)).join(60000);

        // Without a zip, the backup lands as a folder of files under the cloud's backup folder.
        assertSame(new File(work, "system.img"), clouds.dropboxFile("/2BOrange Backup/" + BACKUP + "/system.img"));
        assertFalse(stale.exists());
        assertFalse(backup.exists());
        assertTrue(older.exists());
        assertEquals("Uploaded successfully", text(RESULT_ID));
    }

    @Test
    public void zipsAndUploadsToGoogleDriveAfterAScheduledBackup() throws Exception {
        // GoogleAuthUtil.getToken only gives a token for an account of type com.google that the
        // AccountManager holds, so the Drive login needs this account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        prefs("type of selected cloud", "Google Cloud", "google_login", "user@example.com", "backup_cloud", true,
                "backup_zip", true, "backup_split_zip", true, "backup_clean_cloud", true);
        // A null parent puts the folder at the Drive root, and the returned id becomes old.zip's
        // parent.
        String folder = clouds.putDriveFile("2BOrange Backup", "application/vnd.google-apps.folder", null, null);
        clouds.putDriveFile("old.zip", "application/zip", folder, new byte[10]);
        // the app's first start installed its busybox; then the backup alarm fires
        BackupPaths.installBusybox(app);
        ToExecuteWrapperBackup.startBackup(app);
        // The scheduled chain runs as script, then zip, then upload, and each wait stands until
        // the previous step has queued the next service.
        run(ScriptShellService.class);
        AppRun.waitUntil("the zip's start", 120000, () -> startedService() != null);
        run(ZipperService.class);
        AppRun.waitUntil("the upload's start", 60000, () -> startedService() != null);
        CloudService.getUploadThread(run(CloudService.class)).join(60000);

        File[] zips = new File(BackupPaths.getZippedBackupPath(app)).listFiles();
        // Even with split zips turned on, a small backup gives one zip file, and it is uploaded
        // under its own name.
        assertEquals(1, zips.length);
        assertSame(zips[0], clouds.driveFile("2BOrange Backup", zips[0].getName()));
        // The clean step removes the earlier file from the Drive folder before the upload.
        assertNull(clouds.driveFile("2BOrange Backup", "old.zip"));
        assertEquals("Uploaded successfully", text(RESULT_ID));
    }

    @Test
    public void stopsAZipAndAnUploadFromTheirNotifications() throws Exception {
        prefs("backup_compressor", 9);
        File zipped = new File(work, "zipped/big.zip");
        ZipperService.startZip(app, backup(BACKUP, 60 << 20), zipped);
        run(ZipperService.class);
        // The title carries the zip's progress as a percentage, so waiting until it leaves (0%)
        // makes the stop land mid-zip.
        AppRun.waitUntil("zip progress", 60000, () -> title(ZIP_ID) != null && !title(ZIP_ID).contains("(0%)"));
        stop(ZIP_ID);
        // A stopped zip posts this result text and queues no upload, which the next line checks.
        AppRun.waitUntil("the zip's end", 60000, () -> "Upload cancelled.".equals(text(RESULT_ID)));
        assertNull(startedService());

        prefs("type of selected cloud", "Dropbox Cloud", "dropbox_login", "key1", "dropbox_password", "secret1",
                "backup_zip", false);
        // With backup_zip off, the image goes up in chunks straight from the backup folder.
        CloudService.startUpload(app, new File(BackupPaths.getBackupPath(app), BACKUP));
        CloudService upload = run(CloudService.class);
        // 4 << 20 is 4 MiB that the server has received but not yet committed, so the stop comes
        // mid-file.
        AppRun.waitUntil("a chunk of the image", 60000, () -> clouds.pendingChunkBytes() >= 4 << 20);
        stop(UPLOAD_ID);
        CloudService.getUploadThread(upload).join(60000);
        // A cancelled upload leaves no partial file at the target path.
        assertFalse(clouds.dropboxFile("/2BOrange Backup/" + BACKUP + "/system.img").exists());
        assertEquals("Upload has been canceled.", text(RESULT_ID));
    }

    @Test
    public void splitsTheZipInto100MbParts() throws Exception {
        prefs("backup_split_zip", true, "backup_compressor", 1);
        File zipped = new File(work, "zipped/big.zip");
        ZipperService.startZip(app, backup(BACKUP, 101 << 20), zipped);
        run(ZipperService.class);
        // No cloud type is set, so the zip's end is seen through this result text.
        AppRun.waitUntil("the zip's end", 120000, () -> "Cloud not activated.".equals(text(RESULT_ID)));

        // 104857600 is 100 × 1048576. The backup is 101 << 20 = 105906176 random bytes, which
        // level 1 cannot shrink, so the first part fills to exactly 100 MiB. The remaining 1 MiB
        // or so, plus the central directory, goes into big.zip, which zip4j names last.
        assertEquals(104857600L, new File(work, "zipped/big.z01").length());
        assertTrue(zipped.length() > 0 && zipped.length() < 104857600L);
        // Extracting from the last .zip reads the .z01 part too, so a whole image proves the split
        // set is complete.
        new ZipFile(zipped).extractAll(new File(work, "out").getPath());
        assertSame(new File(work, "system.img"), new File(work, "out/" + BACKUP + "/system.img"));
    }

    @Test
    public void retriesAFailedChunkFiveTimesAtMost() throws Exception {
        prefs("type of selected cloud", "Dropbox Cloud", "dropbox_login", "key1", "dropbox_password", "secret1");
        File backup = backup(BACKUP, 1000);
        // The upload survives four failed chunk sends and the file still lands.
        clouds.failChunks(4);
        CloudService.startUpload(app, backup);
        CloudService.getUploadThread(run(CloudService.class)).join(60000);
        assertSame(new File(backup, "system.img"), clouds.dropboxFile("/2BOrange Backup/" + BACKUP + "/system.img"));

        // The new content is 7 bytes. After five failures the stored file is still 1000 bytes,
        // which shows the failed upload did not replace it.
        FileUtils.writeStringToFile(new File(backup, "system.img"), "changed", "UTF-8");
        clouds.failChunks(5);
        CloudService.startUpload(app, backup);
        CloudService.getUploadThread(run(CloudService.class)).join(60000);
        assertTrue(text(RESULT_ID).startsWith("Upload failed - "));
        assertEquals(1000, clouds.dropboxFile("/2BOrange Backup/" + BACKUP + "/system.img").length());
    }

    @Test
    public void uploadsOnlyOnWifiAndChargerWhenAsked() throws Exception {
        // No FTP server listens here; the test only checks which start intent gets queued, and no
        // upload runs.
        prefs("type of selected cloud", "FTP Cloud", "ftp_address", "127.0.0.1", "ftp_port", 21,
                "backup_wifi_only", true, "backup_plugged", true);
        backup(BACKUP, 10);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A plugged extra of 0 means running on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));

        uploadDialog(activity);
        // Wifi is checked before charging: charging is only reported once Wifi is connected.
        assertEquals("Configured as \"upload on Wifi only\" but Wifi is not activated.", message());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        uploadDialog(activity);
        assertTrue(message().contains("not charging"));
        assertNull(startedService());
        // canBackup(false) refuses for the same reason the dialog does.
        assertFalse(new BackupPreferences(app).canBackup(false));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // With both Wifi and a charger present, the plain check passes.
        assertTrue(new BackupPreferences(app).canBackup(false));
        // after a backup the upload also needs "backup_cloud"
        assertFalse(new BackupPreferences(app).canBackup(true));
        uploadDialog(activity);
        assertEquals(CloudService.class.getName(), startedService().getComponent().getClassName());
    }

    @Test
    public void stopsTheUploadServiceWhateverTheFolderHolds() throws Exception {
        prefs("type of selected cloud", "Dropbox Cloud", "dropbox_login", "key1", "dropbox_password", "secret1",
                "backup_zip", true, "backup_delete_after_success", true);
        File empty = new File(work, "empty");
        empty.mkdirs();
        File plain = new File(work, "plain.zip");
        FileUtils.writeStringToFile(plain, "zip", "UTF-8");
        // a folder that is gone, an empty one, a file
        for (File source : new File[] {new File(work, "gone"), empty, plain}) {
            CloudService.startUpload(app, source);
            CloudService upload = run(CloudService.class);
            CloudService.getUploadThread(upload).join(60000);
            // Each of a missing folder, an empty folder and a plain file makes the service stop
            // itself rather than stay running.
            assertTrue(source + " stops the service", shadowOf(upload).isStoppedBySelf());
        }
        // All three cases post under RESULT_ID, so only the last one's text remains, and a plain
        // file counts as a folder that is not found.
        assertEquals("Folder not found: " + plain.getAbsolutePath(), text(RESULT_ID));

        // a zip left to upload after its backup went
        File zips = new File(BackupPaths.getZippedBackupPath(app));
        // A folder that holds only a zip, with no backup folder beside it.
        FileUtils.writeStringToFile(new File(zips, "a.zip"), "zipped", "UTF-8");
        FileUtils.writeStringToFile(clouds.dropboxFile("/2BOrange Backup/old/system.img"), "old", "UTF-8");
        CloudService.startUpload(app, zips);
        CloudService upload = run(CloudService.class);
        CloudService.getUploadThread(upload).join(60000);
        // The zip lands by its own name at the top of the Dropbox folder, and delete-after-success
        // then removes the local folder.
        assertEquals("zipped", FileUtils.readFileToString(clouds.dropboxFile("/2BOrange Backup/a.zip"), "UTF-8"));
        assertFalse(zips.exists());
        assertTrue(shadowOf(upload).isStoppedBySelf());

        // the clean-up names what it removes
        String[] removed = new DropboxClient(app).deleteBackupFiles();
        // Compared as sets because nothing fixes the order of the listing. The list names
        // top-level entries, a file and a folder alike.
        assertEquals(new HashSet<String>(Arrays.asList("a.zip", "old")), new HashSet<String>(Arrays.asList(removed)));
        assertFalse(clouds.dropboxFile("/2BOrange Backup/a.zip").exists());
    }

    @Test
    public void cleansTheDriveFolderPastTheListingsFirstPage() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        prefs("type of selected cloud", "Google Cloud", "google_login", "user@example.com", "backup_clean_cloud", true);
        // a full first page of other files before the backup folder
        for (int i = 0; i < 100; i++) {
            // A null parent puts each file at the Drive root, ahead of the backup folder.
            clouds.putDriveFile("photo" + i + ".jpg", "image/jpeg", null, new byte[1]);
        }
        String folder = clouds.putDriveFile("2BOrange Backup", "application/vnd.google-apps.folder", null, null);
        clouds.putDriveFile("old.zip", "application/zip", folder, new byte[10]);
        File backup = backup(BACKUP, 1000);

        CloudService.startUpload(app, backup);
        CloudService.getUploadThread(run(CloudService.class)).join(60000);
        // old.zip could only be removed if the folder lookup read past the first page of the
        // listing.
        assertNull(clouds.driveFile("2BOrange Backup", "old.zip"));
        assertSame(new File(backup, "system.img"), clouds.driveFile("2BOrange Backup", "system.img"));
        assertEquals("Uploaded successfully", text(RESULT_ID));
    }

    @Test
    public void keepsTheFirstZipWhenASecondIsAskedMeanwhile() throws Exception {
        prefs("backup_compressor", 9);
        File first = new File(work, "zipped/first.zip");
        File second = new File(work, "other/second.zip");
        File other = backup("2026-12-14.10.00.00", 1000);
        // startZip only queues an intent. The service is built from it by hand and started with
        // startId 1, so a second start can reach the same instance.
        ZipperService.startZip(app, backup(BACKUP, 20 << 20), first);
        ServiceController<ZipperService> zipper = Robolectric.buildService(ZipperService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // asked again at once, while the first zip runs
        ZipperService.startZip(app, other, second);
        // The same service instance gets the second request with startId 2 while the first zip is
        // still running.
        zipper.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        AppRun.waitUntil("the zip's end", 120000, () -> "Cloud not activated.".equals(text(RESULT_ID)));

        new ZipFile(first).extractAll(new File(work, "out").getPath());
        assertSame(new File(work, "system.img"), new File(work, "out/" + BACKUP + "/system.img"));
        // The first zip extracts whole, and the second was never written.
        assertFalse(second.exists());
    }

    @Test
    public void storesFtpFilesWhereAskedOrSaysWhyNot() throws Exception {
        File home = new File(work, "ftp");
        FtpServer ftp = ftp(home);
        try {
            // a login that may read but not write
            BaseUser reader = new BaseUser();
            reader.setName("reader");
            reader.setPassword("secret");
            // No authorities are set, unlike the user from ftp() with WritePermission, so Apache
            // FtpServer refuses any store.
            reader.setHomeDirectory(home.getPath());
            ((DefaultFtpServer) ftp).getUserManager().save(reader);
            prefs("type of selected cloud", "FTP Cloud", "ftp_address", "127.0.0.1", "ftp_port", ftpPort(ftp),
                    "ftp_login", "reader", "ftp_password", "secret", "ftp_path", "/backups/",
                    "ftp_passive_connection", true, "backup_delete_after_success", true);
            File backup = backup(BACKUP, 1000);
            CloudService.startUpload(app, backup);
            CloudService.getUploadThread(run(CloudService.class)).join(60000);
            // The text is passed as the assertion message so a failure shows what the app
            // reported.
            assertTrue(text(RESULT_ID), text(RESULT_ID).startsWith("FTP server refused the file "));
            // A refused upload keeps the backup folder even though delete-after-success is on.
            assertTrue(new File(backup, "system.img").exists());

            // folders added to the upload path nest
            new File(home, "backups/a").mkdirs();
            // Logs in as the backup user, who is allowed to write.
            FtpSession session = new FtpSession(app, null, "127.0.0.1", ftpPort(ftp), "backup", "secret", false, "/backups/", true);
            session.addRemotePath("a");
            // Folder a already exists and b does not, so the upload has to create b inside a.
            session.addRemotePath("b");
            assertTrue(session.upload(new File(backup, "system.img")).isSuccess());
            assertSame(new File(backup, "system.img"), new File(home, "backups/a/b/system.img"));
        } finally {
            ftp.stop();
        }
    }

    // ---- helpers ----

    static MainActivity startApp() throws Exception {
        // The device id is stored before the activity starts.
        new DevicePreferences(RuntimeEnvironment.getApplication()).setDeviceId(7L);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item used by menuUpload belongs to the Backup screen, so clicking it before
        // that fragment shows would find nothing.
        AppRun.waitUntil("the Backup screen", 20000,
                () -> MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment);
        return activity;
    }

    /** Menu "reupload_backup" of the Backup screen, then UPLOAD. */
    static void menuUpload(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.reupload_backup);
        // Lets the dialog the menu posts appear before its button is clicked.
        ShadowLooper.idleMainLooper();
        clickPositive();
    }

    static void uploadDialog(Activity activity) {
        BackupDialogs.showUploadDialog(activity);
        clickPositive();
    }

    static void clickPositive() {
        // Takes only the most recent dialog, and throws if none has been shown. The main looper is
        // idled afterwards so that the click's posted work finishes before the caller goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String message() {
        // If the dialog has no message, String.valueOf gives the string "null", not null.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static Intent startedService() {
        // Peeks without taking the intent, so a later run() still finds it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    /** Runs the service that the app asked to start, as the system would. */
    static <T extends Service> T run(Class<T> service) {
        // Pops the intent, so each queued start can be run only once, and in the order the app
        // queued it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /** The notification's Stop button, then STOP in the dialog it opens. */
    static void stop(int notificationId) {
        // The second action is the notification's Stop button; a notification with fewer actions
        // throws here.
        PendingIntent stop = notification(notificationId).actions[1].actionIntent;
        // A PendingIntent built from several intents keeps them all, and the last one is the
        // activity it shows on top.
        Intent[] intents = shadowOf(stop).getSavedIntents();
        Robolectric.buildActivity(StopService.class, intents[intents.length - 1]).setup();
        clickPositive();
    }

    static void prefs(Object... keysAndValues) {
        android.content.SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Arguments come as key-value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a value that is not a Boolean, Integer or String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String k = (String) keysAndValues[i];
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) e.putInt(k, (Integer) v);
            else e.putString(k, (String) v);
        }
        // commit() writes at once, so the services started next already read these values.
        e.commit();
    }

    /** A backup folder as onandroid leaves it: a random image (also kept as work/system.img) and its md5 list. */
    File backup(String name, int size) throws Exception {
        // Placed under the app's own backup path, where the services look for backups.
        File dir = new File(BackupPaths.getBackupPath(app), name);
        byte[] data = new byte[size];
        // Seeding with the size gives the same bytes for the same size, so two backups of
        // different sizes differ.
        new Random(size).nextBytes(data);
        FileUtils.writeByteArrayToFile(new File(dir, "system.img"), data);
        // Each call overwrites this copy, so the reference is always the image of the last backup
        // made.
        FileUtils.writeByteArrayToFile(new File(work, "system.img"), data);
        FileUtils.writeStringToFile(new File(dir, "nandroid.md5"), "md5 system.img\n", "UTF-8");
        return dir;
    }

    static void assertSame(File expected, File actual) throws Exception {
        // A missing file or a folder fails here, with its path in the message, before the contents
        // are compared.
        assertTrue(actual + " landed", actual != null && actual.isFile());
        assertTrue(actual + " is whole", FileUtils.contentEquals(expected, actual));
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing was posted under that id.
        return shadowOf(nm).getNotification(id);
    }

    static String text(int id) {
        Notification n = notification(id);
        // A notification with no text gives the string "null"; null comes back only when there is
        // no notification.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static String title(int id) {
        Notification n = notification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Apache FtpServer on 127.0.0.1 with user backup/secret at home. */
    static FtpServer ftp(File home) throws Exception {
        home.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; ftpPort() reads it back once the server has
        // started.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("backup");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets this user store files and create folders; without it, uploads are
        // refused.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    static int ftpPort(FtpServer server) {
        // Only meaningful after start(), when the listener has bound its port.
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }
}
