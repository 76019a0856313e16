/*
 * Exercises the package manager from the side menu through download, install and push
 * notifications, against an AppServer serving the files under stubs/server. Robolectric does not
 * run started services on its own, so runServices drains the app's started-service intents, keeps
 * one ServiceController per service class, and destroys services that stopped themselves. waitFor
 * calls runServices on every poll while advancing the main looper in 20 ms steps. As a result,
 * list loads, downloads and installs that pass through services finish inside the wait. setUp
 * clears the app's static singletons through reflection, and tearDown destroys the activity, every
 * live service and the server. The Searchable shadow gives SearchManager the activity's real
 * searchable meta-data so the SearchView can submit queries.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;
import unnamed.BackupHelper;
import unnamed.BackupPreferences;
import unnamed.CommentsFragment;
import unnamed.DeviceIdRequest;
import unnamed.DevicePreferences;
import unnamed.DownloadProgressNotification;
import unnamed.GcmRegistrationManager;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.NetworkUtils;
import unnamed.PackageDatabase;
import unnamed.PackageListFragment;
import unnamed.PackageResultViewHolder;
import unnamed.ScriptEditorFragment;
import unnamed.ServerRequest;
import unnamed.UpdateAvailableNotification;

/** The package manager against the app's server stand-in: from the side menu to a push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = PackagesTest.Searchable.class)
public class PackagesTest {
    /** Android's search manager reads the activity's searchable meta-data; Robolectric's gives none. */
    @Implements(SearchManager.class)
    public static class Searchable {
        /**
         * Builds the SearchableInfo through the hidden static getActivityMetaData, called by
         * reflection with the activity's meta-data and 0 for its int parameter.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            return (SearchableInfo) SearchableInfo.class.getMethod("getActivityMetaData", Context.class, ActivityInfo.class,
                    int.class).invoke(null, context, context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
        }
    }

    /**
     * Set in setUp; some tests replace it with a server on a changed copy of the data.
     */
    private AppServer server;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * One live controller per service class name, as Android keeps a single instance of a running
     * service. Entries leave only when the service stopped itself.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Increases across all starts, so every startCommand gets a new start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The object returned by writeServerWeb is the one kept and stopped in tearDown.
        server = AppServer.start(new File("stubs/server"), 0).writeServerWeb(Environment.getExternalStorageDirectory());
        // a new process: Robolectric keeps the app's statics from test to test, a phone does not
        for (Field field : new Field[] {ServerRequest.class.getDeclaredField("gcmRegistrar"),
                PackageDatabase.class.getDeclaredField("instance"), PackageDatabase.class.getDeclaredField("packageDao")}) {
            // The fields are private statics, so access is opened first and the value is set with
            // a null receiver.
            field.setAccessible(true);
            field.set(null, null);
        }
        // This static flag would otherwise keep whatever value an earlier test left in it.
        GcmRegistrationManager.registrationAllowed = true;
    }

    @After
    public void tearDown() {
        // Null when the test never started MainActivity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        server.stop();
    }

    /** Android's part: runs the services the app starts, destroys those that stopped themselves. */
    private boolean runServices() throws Exception {
        // Removing self-stopped services first means a later start intent for the same class
        // builds and creates a fresh instance.
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
        Intent intent;
        // The loop keeps reading until no started intent remains, so services that start other
        // services during startCommand are run in the same pass.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // The intent is attached before each start, so the service sees the current request
            // even when it was created for an earlier one.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Always true, so it can sit on the left of condition.call() joined by &&.
        return true;
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // time passes as on a phone: delayed work (Picasso's batches, for one) comes due
        AppRun.waitUntil(what, 30000, () -> {
            // Each poll advances the main looper by 20 ms, then runs services, then tests the
            // condition, for 30 s at most.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return runServices() && condition.call();
        });
    }

    /** A later start: the device registered at its first start. */
    private long startApp() throws Exception {
        DevicePreferences prefs = new DevicePreferences(app);
        prefs.setRegisteredOnGcm(true);
        // The device id is fetched from the server before the activity exists, and the device is
        // marked as registered on GCM, so the app starts as it would on a later launch.
        prefs.setDeviceId((Long) new DeviceIdRequest("first start", 0).execute(app));
        start();
        return prefs.getDeviceIdLong();
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("the Backup screen", () -> MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment);
    }

    private PackageListFragment openPackages() throws Exception {
        ListView menu = (ListView) MainActivity.getMenuDrawer(activity).getMenuView();
        // The drawer row is chosen by the ordinal of ActionChoice.packages; the wait ends once the
        // first page has rows.
        shadowOf(menu).performItemClick(ActionChoice.packages.ordinal());
        waitFor("a package list", () -> !rows().isEmpty());
        return list();
    }

    private PackageListFragment list() {
        return (PackageListFragment) MainFragmentNavigator.getMainFragment(activity);
    }

    /** The rows of the package list on screen, none while another screen shows. */
    private List<PackageObject> rows() {
        List<PackageObject> rows = new ArrayList<>();
        // An empty list means either that another screen shows or that the adapter is not set yet,
        // so waits on rows() keep polling.
        if (!(MainFragmentNavigator.getMainFragment(activity) instanceof PackageListFragment) || list().getListAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list().getListAdapter().getCount(); i++) {
            rows.add((PackageObject) list().getListAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * False when the row does not exist yet, so a wait can call it before the list loads.
     */
    private boolean shows(int position, int id) {
        return rows().size() > position && rows().get(position).getID() == id;
    }

    private View button(int position, int id) {
        ListView listView = list().getListView();
        // Child views exist only for rows that are laid out, so the index is relative to the first
        // visible row. A row scrolled off the screen has no child here.
        return listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(id);
    }

    /** A later start that downloads the first ROM of the list from its row's button. */
    private void downloadFirstRom() throws Exception {
        startApp();
        openPackages();
        shadowOf(activity).clickMenuItem(R.id.MenuRom);
        // In the ROM category, the first row is package 101.
        waitFor("ROMs", () -> shows(0, 101));
        button(0, R.id.Button_download).performClick();
        // The wait ends only when the patch file exists and every service has stopped, so the next
        // steps start with no download running.
        waitFor("the download", () -> packageFile(101, "rom.zip_patch").isFile() && services.isEmpty());
    }

    private File packageFile(int id, String name) {
        // The package's folder is the BackupHelper backup directory for its id. With an empty
        // name, the File is that folder itself.
        return new File(new BackupHelper(app, id).getBackupDir(), name);
    }

    /** The download notifications share one id. */
    private Notification notification() {
        // Null when no notification with this id is shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123456789);
    }

    private Notification.Action notificationButton(String label) {
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(label)) {
                return action;
            }
        }
        throw new AssertionError("no " + label + " button");
    }

    /**
     * Returns -1 while another screen shows or the adapter is missing, so it never matches a count
     * the test waits for.
     */
    private int comments() {
        Object screen = MainFragmentNavigator.getMainFragment(activity);
        return screen instanceof CommentsFragment && ((CommentsFragment) screen).getListAdapter() != null
                ? ((CommentsFragment) screen).getListAdapter().getCount() : -1;
    }

    /**
     * An empty string when no dialog has been shown, so dialog().equals and dialog().contains can
     * be polled safely.
     */
    private String dialog() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void registersOnGcmThenAgainWhenTheServerAnswers401() throws Exception {
        // start() is used instead of startApp, so the device is not yet marked as registered on
        // GCM and registers during this run.
        new DevicePreferences(app).setDeviceId(7L);
        // the device was chosen; GCM registration waits for that
        new DevicePreferences(app).setDeviceType(1);
        start();

        openPackages();

        List<String> requests = server.requests();
        // the registration clears its pending flag before it posts, so the list's first request
        // and the registration's post may reach the server in either order
        assertTrue(requests.subList(0, 2).contains("GET /api/device/packages?max=20&offset=0"));
        assertTrue(requests.subList(0, 2).stream().anyMatch(r -> r.startsWith("POST /api/device {\"id\":0,\"registrationId\":\""
                + GCMRegistrar.getRegistrationId(app) + "\"")));
        // The third and fourth requests are a second registration post with the registration id
        // TEMP, then the list request repeated after it.
        assertTrue(requests.get(2).startsWith("POST /api/device {\"id\":0,\"registrationId\":\"TEMP\""));
        assertEquals("GET /api/device/packages?max=20&offset=0", requests.get(3));
        // The stored id 7 has been replaced by the 2 assigned in the second registration.
        assertEquals(2, new DevicePreferences(app).getDeviceIdLong());
        assertTrue(new DevicePreferences(app).isRegisteredOnGcm());
    }

    @Test
    public void listsLatestUploadsPageByPageUntilAShortPage() throws Exception {
        startApp();
        openPackages();
        assertEquals("Latest", activity.getTitle().toString());
        // The first request asks for 20 rows and gets a full page.
        assertEquals(20, rows().size());

        final ListView listView = list().getListView();
        // Screenshots load asynchronously, so the toolbar is checked only after the first row's
        // image is set.
        waitFor("the screenshot", () -> ((ImageView) button(0, R.id.result_screenshot)).getDrawable() != null);
        View toolbar = button(0, R.id.toolbar);
        // A row's toolbar stays hidden until the row itself is clicked.
        assertEquals(View.GONE, toolbar.getVisibility());
        button(0, R.id.package_root_layout).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // Selecting the last row of the first page asks for offset 20. The answer has 2 rows, 22
        // in all, and that short page ends the paging.
        listView.setSelection(19);
        waitFor("the second page", () -> rows().size() == 22);
        listView.setSelection(21);
        waitFor("the end of the list", () -> listView.getLastVisiblePosition() >= 21);
        // The pause gives a stray third page request time to reach the server before the request
        // list is checked.
        Thread.sleep(300);
        assertEquals(List.of("GET /api/device/packages?max=20&offset=0", "GET /api/device/packages?max=20&offset=20"),
                server.requests().stream().filter(r -> r.contains("packages?")).toList());
        // the blank footer and one loading footer: a full page's footer goes when the next page comes
        assertEquals(2, listView.getFooterViewsCount());
    }

    @Test
    public void browsesEachCategoryFromTheMenu() throws Exception {
        startApp();
        openPackages();
        // Menu item i selects category i; the category string is sent as the request's category
        // parameter.
        int[] items = {R.id.MenuRom, R.id.MenuKernel, R.id.MenuAddOns, R.id.MenuOther};
        String[] categories = {"Rom", "Kernel", "Tools", "Miscellaneous"};
        for (int i = 0; i < items.length; i++) {
            final String category = categories[i];
            shadowOf(activity).clickMenuItem(items[i]);
            // The rows of the previous category stay until the new page arrives, so the wait
            // checks the first row's category.
            waitFor(category, () -> !rows().isEmpty() && rows().get(0).getCategory().equals(category));
            for (PackageObject row : rows()) {
                assertEquals(category, row.getCategory());
            }
            assertTrue(server.requests().contains("GET /api/device/packages?max=20&offset=0&category=" + category));
        }
    }

    @Test
    public void searchesWithTheQueryOfTheSearchView() throws Exception {
        startApp();
        openPackages();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.MenuSearch).getActionView();
        // Submitting the query makes the SearchView start an ACTION_SEARCH activity; other
        // activities started earlier are skipped in the loop below.
        search.setQuery("boot extra", true);
        Intent sent = shadowOf(app).getNextStartedActivity();
        while (sent != null && !Intent.ACTION_SEARCH.equals(sent.getAction())) {
            sent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("boot extra", sent.getStringExtra(SearchManager.QUERY));
        // The search intent is delivered to the running activity, as a single-top activity
        // receives it.
        controller.newIntent(sent);

        waitFor("the search results", () -> rows().size() == 5 && rows().get(0).getName().startsWith("Boot extra"));
        assertEquals("Search: boot extra", activity.getTitle().toString());
        // The space in the query is sent as "+".
        assertTrue(server.requests().contains("GET /api/device/packages?max=20&offset=0&filter=boot+extra"));
    }

    @Test
    public void showsDetailsCommentsAndTheUsersRating() throws Exception {
        startApp();
        openPackages();
        shadowOf(activity).clickMenuItem(R.id.MenuRom);
        waitFor("ROMs", () -> shows(0, 101));
        // The row's comment counter shows the server's single comment before the screen opens.
        assertEquals("1", ((TextView) button(0, R.id.Button_comments_number)).getText().toString());
        button(0, R.id.Button_comments).performClick();
        waitFor("the comments", () -> comments() == 1);
        View details = MainFragmentNavigator.getMainFragment(activity).getView();
        // Opening the comments screen also asks the server for this user's rating of package 101.
        waitFor("the user's rating", () -> server.requests().contains("GET /api/package/101/rate"));
        assertTrue(server.requests().contains("GET /api/package/101/comments?max=10&offset=0"));

        ((EditText) details.findViewById(R.id.fragmentCommentTextToSend)).setText("Works on my phone");
        details.findViewById(R.id.fragmentCommentSendButton).performClick();
        waitFor("the comment sent", () -> dialog().equals("Your comment has been posted."));
        ((RatingBar) details.findViewById(R.id.fragmentCommentRatingBarUser)).setRating(4);
        // Setting the rating bar sends the rating at once; no button press is needed.
        waitFor("the rating sent", () -> dialog().contains("4 stars"));
        assertTrue(server.requests().contains("POST /api/package/101/comment {\"text\":\"Works on my phone\"}"));
        assertTrue(server.requests().contains("POST /api/package/101/rate {\"value\":4}"));

        // opened again: both comments and the user's rating come back from the server
        activity.onBackPressed();
        waitFor("ROMs", () -> MainFragmentNavigator.getMainFragment(activity) instanceof PackageListFragment);
        button(0, R.id.Button_info).performClick();
        waitFor("the comments", () -> comments() == 2);
        final RatingBar rating = MainFragmentNavigator.getMainFragment(activity).getView().findViewById(R.id.fragmentCommentRatingBarUser);
        waitFor("the user's rating", () -> rating.getRating() == 4f);
        // the rating shown is not sent back as a new one
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/package/101/rate")).count());
    }

    @Test
    public void opensTheCommentsBeforeTheRatingAndTellsWhatWasNotSent() throws Exception {
        startApp();
        openPackages();
        shadowOf(activity).clickMenuItem(R.id.MenuRom);
        waitFor("ROMs", () -> shows(0, 101));
        // the server stand-in answers under its lock: while another thread holds it (10 s at most),
        // the rating request gets no answer
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean heldTheWholeTime = new AtomicBoolean();
        // The thread holds the server's monitor until it is released or 10 s pass.
        // heldTheWholeTime is true only when the wait timed out.
        Thread slowServer = new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    heldTheWholeTime.set(!release.await(10, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        slowServer.start();
        // The click waits until the lock is held, so the screen's first requests cannot be
        // answered yet.
        held.await();
        button(0, R.id.Button_comments).performClick();
        ShadowLooper.idleMainLooper();
        // Computed while the server is still blocked, so it shows whether the comments screen
        // appears without any answer from the server.
        boolean shown = MainFragmentNavigator.getMainFragment(activity) instanceof CommentsFragment
                && MainFragmentNavigator.getMainFragment(activity).getView() != null;
        // The release comes before the assertions, so the thread ends even when one of them fails.
        release.countDown();
        slowServer.join();
        assertTrue(shown);
        assertFalse("the screen waited for the server", heldTheWholeTime.get());
        waitFor("the comments", () -> comments() == 1);

        // the server is gone: nothing is posted, and the user is told so
        View details = MainFragmentNavigator.getMainFragment(activity).getView();
        // With the server stopped, both the comment post and the rating request fail.
        server.stop();
        EditText input = details.findViewById(R.id.fragmentCommentTextToSend);
        input.setText("Works on my phone");
        details.findViewById(R.id.fragmentCommentSendButton).performClick();
        waitFor("the comment's answer", () -> !dialog().isEmpty());
        assertEquals("Your comment could not be posted.", dialog());
        // A failed post keeps the typed text in the input field.
        assertEquals("Works on my phone", input.getText().toString());
        // The comment's dialog is kept so the wait below can tell when a newer dialog replaces it.
        final AlertDialog commentAnswer = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) details.findViewById(R.id.fragmentCommentRatingBarUser)).setRating(3);
        waitFor("the rating's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != commentAnswer);
        assertEquals("Your rating could not be sent.", dialog());
    }

    @Test
    public void listsAPackageWithoutAName() throws Exception {
        // The stub data is copied to a temporary folder so package 101's name can be blanked
        // without changing stubs/server.
        File data = Files.createTempDirectory("server").toFile();
        FileUtils.copyDirectory(new File("stubs/server"), new File(data, "server"));
        File packages = new File(data, "server/packages.json");
        JsonArray list = JsonParser.parseString(FileUtils.readFileToString(packages, "UTF-8")).getAsJsonArray();
        for (JsonElement pkg : list) {
            if (pkg.getAsJsonObject().get("id").getAsInt() == 101) {
                pkg.getAsJsonObject().addProperty("name", "");
            }
        }
        FileUtils.write(packages, list.toString(), "UTF-8");
        // The server is restarted on the copy before the app starts, so the first page comes from
        // the changed list.
        server = AppServer.start(new File(data, "server"), 0).writeServerWeb(Environment.getExternalStorageDirectory());
        // a new process: no title measured yet, so the first row's empty title is measured
        Field textHeight = PackageResultViewHolder.class.getDeclaredField("textHeight");
        textHeight.setAccessible(true);
        textHeight.setInt(null, 0);
        startApp();
        openPackages();
        assertEquals("", rows().get(0).getName());
        // Index 2 of getCompoundDrawables is the right-hand drawable. Both the nameless first row
        // and the normal second row must carry it.
        assertTrue(((TextView) button(0, R.id.result_title)).getCompoundDrawables()[2] != null);
        assertTrue(((TextView) button(1, R.id.result_title)).getCompoundDrawables()[2] != null);
    }

    @Test
    public void aPhoneWithoutWifiHasNoWifiConnection() throws Exception {
        // No Wi-Fi network info exists, while the preference demands Wi-Fi for backups.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("backup_wifi_only", true).commit();
        assertFalse(new BackupPreferences(app).hasRequiredNetwork());
    }

    @Test
    public void downloadsEveryQueuedPackageAndListsThemAsDownloaded() throws Exception {
        long device = startApp();
        openPackages();
        shadowOf(activity).clickMenuItem(R.id.MenuRom);
        waitFor("ROMs", () -> shows(0, 101));
        // The window progress starts at 0. Activity progress runs up to 10000, the value read at
        // the end for a finished download.
        activity.setProgress(0);
        button(0, R.id.Button_download).performClick();
        // Both downloads are queued by clicking each button in turn, without waiting for the first
        // to finish.
        button(1, R.id.Button_download).performClick();

        waitFor("both downloads", () -> server.installed(device) != null && server.installed(device).size() == 2);
        // The server records each package the device installed, with a second number for each: 1
        // for package 101 and 2 for package 102.
        assertEquals("[[101,1],[102,2]]", server.installed(device).toString());
        assertTrue(packageFile(101, "rom.zip_source").isFile());
        assertTrue(packageFile(101, "rom.zip_patch").isFile());
        // Package 102's script names the downloaded hello.sh together with the package id.
        assertEquals("sh hello.sh 102", FileUtils.readFileToString(packageFile(102, "script.txt"), "UTF-8"));
        assertEquals("Click here to install.", notification().extras.getString(Notification.EXTRA_TITLE));
        ProgressBar progress = activity.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
        assertEquals(10000, progress.getProgress());

        // a file already there with its MD5 is not fetched again
        int files = (int) server.requests().stream().filter(r -> r.startsWith("GET /files/")).count();
        button(1, R.id.Button_download).performClick();
        // The wait needs the second download request for 102 and no running service, so the file
        // check has already happened.
        waitFor("the download again", () -> server.requests().stream().filter(r -> r.contains("102/download")).count() == 2
                && services.isEmpty());
        assertEquals(files, server.requests().stream().filter(r -> r.startsWith("GET /files/")).count());

        shadowOf(activity).clickMenuItem(R.id.MenuInstalled);
        // The Installed menu item lists the two downloaded packages under the title "Downloaded".
        waitFor("the downloaded packages", () -> "Downloaded".equals(activity.getTitle().toString()) && rows().size() == 2);
    }

    @Test
    public void installsFromTheNotificationThenShowsAndRemovesTheScript() throws Exception {
        downloadFirstRom();

        // The notification's Install action is a PendingIntent, sent as a tap on the button would
        // send it.
        notificationButton("Install").actionIntent.send();
        final File log = BackupHelper.getLogFile(app);
        waitFor("the script", () -> log.isFile() && FileUtils.readFileToString(log, "UTF-8").contains("Sample ROM 1.1")
                && services.isEmpty());
        // Installing extracts the package's files into its folder, build.prop among them.
        assertTrue(packageFile(101, "system/build.prop").isFile());

        button(0, R.id.Button_show_script).performClick();
        waitFor("the script editor", () -> MainFragmentNavigator.getMainFragment(activity) instanceof ScriptEditorFragment);
        // The script editor opens on the package's script file, so its path ends with the package
        // id and file name.
        assertTrue(((TextView) activity.findViewById(R.id.path)).getText().toString().endsWith("101/script.txt"));
        activity.onBackPressed();
        waitFor("ROMs", () -> MainFragmentNavigator.getMainFragment(activity) instanceof PackageListFragment);
        button(0, R.id.Button_remove_script).performClick();
        // The script file is checked right after the click without a wait, so removal must finish
        // before performClick returns.
        assertFalse(packageFile(101, "script.txt").exists());
    }

    @Test
    public void pushShowsAnUpdateWhoseDownloadButtonDownloads() throws Exception {
        startApp();
        // A GCM push is simulated by starting GCMIntentService with the RECEIVE action and the
        // package id as a string extra.
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, GCMIntentService.class.getName()).putExtra("packageID", "102"));
        waitFor("the update notification", () -> notification() != null);
        assertEquals("Sample ROM 2", notification().extras.getString(Notification.EXTRA_TEXT));
        notificationButton("Download").actionIntent.send();
        waitFor("the download", () -> packageFile(102, "hello.sh").isFile() && services.isEmpty());
        // The push makes the app look up the pushed package by its id before showing the update.
        assertTrue(server.requests().contains("GET /api/device/packages?packageId=102"));
    }

    @Test
    public void stopsAtA404WithoutRegisteringAgain() throws Exception {
        startApp();
        // The request count before the push; only the requests made after it are checked below.
        int requests = server.requests().size();
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, GCMIntentService.class.getName()).putExtra("packageID", "999"));
        waitFor("the push handled", () -> server.requests().size() > requests && services.isEmpty());
        assertEquals(null, notification());
        // The only request after the push is the lookup that gets the 404.
        assertEquals(List.of("GET /api/device/packages?packageId=999"), server.requests().subList(requests, server.requests().size()));
        // The server still knows a single device, so the 404 did not lead to a new registration.
        assertEquals(1, server.devices().size());
    }

    @Test
    public void failsADownloadWhoseFileDoesNotMatchItsMd5() throws Exception {
        // A copy is needed because the test rewrites one of the served files.
        File data = Files.createTempDirectory("server").toFile();
        FileUtils.copyDirectory(new File("stubs/server"), new File(data, "server"));
        server = AppServer.start(new File(data, "server"), 0).writeServerWeb(Environment.getExternalStorageDirectory());
        startApp();
        openPackages();
        shadowOf(activity).clickMenuItem(R.id.MenuRom);
        // In the ROM category, package 102 is the second row.
        waitFor("ROMs", () -> shows(1, 102));
        button(1, R.id.Button_download).performClick();
        // the file changes on the server after its MD5 was sent
        FileUtils.write(new File(data, "server/files/hello.sh"), "echo changed\n", "UTF-8");
        // packageFile(102, "") is the package folder itself, which a failed download removes.
        waitFor("the failure", () -> services.isEmpty() && !packageFile(102, "").exists());
        assertEquals("MD5 check failed", notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(server.requests().contains("GET /files/server/files/hello.sh"));
        // Null means the server recorded no install for this device.
        assertEquals(null, server.installed(new DevicePreferences(app).getDeviceIdLong()));
    }

    // A failed patch, the package table's lock, the notification buttons' actions

    @Test
    public void installsNothingWhenThePackagesPatchFails() throws Exception {
        // The patch has already been downloaded, and no service is running.
        downloadFirstRom();

        // the patch is damaged after its download
        FileUtils.write(packageFile(101, "rom.zip_patch"), "not a patch", "UTF-8");
        notificationButton("Install").actionIntent.send();
        final File log = BackupHelper.getLogFile(app);
        waitFor("the install", () -> log.isFile() && FileUtils.readFileToString(log, "UTF-8").contains("Error during the patch")
                && services.isEmpty());
        String text = FileUtils.readFileToString(log, "UTF-8");
        // No step after the failed patch ran: the log shows no later command, and no file from the
        // patched package was written.
        assertFalse(text, text.contains("cat META-INF/version.txt"));
        assertFalse(packageFile(101, "META-INF/version.txt").exists());
        // The error is shown under the id used for the script-finished notification.
        assertEquals("Error during the patch", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(987654321).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void loadsTheDownloadedPackagesAgainAndAfterASave() throws Exception {
        PackageDatabase db = PackageDatabase.getInstance(app);
        // All loads run on one thread, so the second load and the load after a save run where an
        // earlier load ran.
        ExecutorService loader = Executors.newSingleThreadExecutor();
        try {
            // Each get has a 10 s limit, so a load that blocks fails the test instead of hanging
            // it.
            assertEquals(0, loader.submit(db::loadAllPackages).get(10, TimeUnit.SECONDS).size());
            assertEquals(0, loader.submit(db::loadAllPackages).get(10, TimeUnit.SECONDS).size());
            db.savePackage(NetworkUtils.getGson().fromJson("{\"id\":101,\"name\":\"Sample ROM 1\"}", PackageObject.class));
            assertEquals(1, loader.submit(db::loadAllPackages).get(10, TimeUnit.SECONDS).size());
        } finally {
            // Stops the loader thread even when an assertion fails.
            loader.shutdownNow();
        }
    }

    @Test
    public void stopOnADownloadStopsItAfterAnUpdateWasPushed() throws Exception {
        DownloadProgressNotification progress = new DownloadProgressNotification(app, "Sample ROM 1");
        progress.setProgress(10).update();
        // The update notification uses the download notifications' shared id, so it replaces the
        // progress notification.
        new UpdateAvailableNotification(app, NetworkUtils.getGson().fromJson("{\"id\":102,\"name\":\"Sample ROM 2\"}",
                PackageObject.class)).update();
        // the download's next progress, a second later
        Thread.sleep(1100);
        // The next progress step replaces the update notification again, bringing back the Stop
        // button.
        progress.setProgress(20).update();

        notificationButton("Stop").actionIntent.send();
        ShadowLooper.idleMainLooper();
        // After Stop, the shared notification shows the cancel title.
        assertEquals("Download has been canceled.", notification().extras.getString(Notification.EXTRA_TITLE));
        // Stopping the download never requested package 102's download from the server.
        assertFalse(server.requests().contains("GET /api/package/102/download"));
    }
}
