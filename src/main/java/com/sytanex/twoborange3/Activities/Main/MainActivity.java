/*
 * Hosts the app's main screen: a side drawer listing every ActionChoice, a content area whose
 * fragments MainFragmentNavigator swaps, and handlers for events posted on the bus. onCreate
 * migrates the stored device id and starts error reporting and GCM. It builds the drawer, and when
 * no fragment is shown yet it runs device detection, starts a root-check loader or shows the
 * not-rooted dialog. Other classes holding the activity reach its private state through the static
 * accessors, and Singleton holds it until onDestroy. Intents that arrive later open a preference
 * screen, the logger or a package search.
 */
package com.sytanex.twoborange3.Activities.Main;

import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.common.collect.Lists;
import com.sytanex.twoborange3.Activities.Base.BaseActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.EnumPkg.CatChoice;
import com.sytanex.twoborange3.EnumPkg.PackageAction;
import com.sytanex.twoborange3.R;

import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import unnamed.ActionBarHelper;
import unnamed.ActivityLocker;
import unnamed.AlertDialogHelper;
import unnamed.AlertStyles;
import unnamed.RootTools;
import unnamed.DeviceDetectionTask;
import unnamed.DevicePreferences;
import unnamed.DownloadProgressEvent;
import unnamed.DrawerStateListenerImpl;
import unnamed.ErrorReporter;
import unnamed.GcmHelper;
import unnamed.ItemClickListener;
import unnamed.LoadFinishedRunnable;
import unnamed.MainFragmentNavigator;
import unnamed.MenuAdapter;
import unnamed.MessageEvent;
import unnamed.PackageChangedEvent;
import unnamed.RefreshScreenRunnable;
import unnamed.RootCheckLoader;
import unnamed.PreferenceScreenListener;
import unnamed.ScrollListener;
import unnamed.SettingsFragment;
import unnamed.ShadowListView;
import unnamed.SideMenuEvent;
import com.squareup.otto.Subscribe;
import unnamed.TitleClickListener;
import unnamed.ViewHelper;
import unnamed.MenuEntry;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean>, PreferenceScreenListener {

    /**
     * Created in initMenuDrawer during onCreate; sideMenuAnimation checks it for null because bus
     * events may arrive before it exists.
     */
    private MenuDrawer mMenuDrawer;
    /**
     * Index into the drawer entries, which follow ActionChoice order; 0 selects the first entry,
     * and the value is saved and restored across recreation.
     */
    private int mActivePosition = 0;
    /**
     * True on screens that are not large: the drawer is BEHIND and slides. False gives a STATIC
     * drawer that toggleMenu never moves.
     */
    private boolean menuBehind;
    private MenuAdapter adapter;
    /**
     * Created only when the stored device id is -1; it holds this activity only while it is
     * resumed.
     */
    private DeviceDetectionTask detectionTask;
    private boolean ready = false;
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    /**
     * These static accessors expose private fields to other classes holding a MainActivity; each
     * one reads or writes a single field without checks.
     */
    public static MenuDrawer getMenuDrawer(final MainActivity mainActivity) {
        return mainActivity.mMenuDrawer;
    }

    public static boolean isBehind(final MainActivity mainActivity) {
        return mainActivity.menuBehind;
    }

    public static MenuAdapter getAdapter(final MainActivity mainActivity) {
        return mainActivity.adapter;
    }

    public static void setActivePosition(final MainActivity mainActivity, final int activePosition) {
        mainActivity.mActivePosition = activePosition;
    }

    public static int getActivePosition(final MainActivity mainActivity) {
        return mainActivity.mActivePosition;
    }

    public static void setReady(final MainActivity mainActivity, final boolean ready) {
        mainActivity.ready = ready;
    }

    public static boolean isReady(final MainActivity mainActivity) {
        return mainActivity.ready;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        //call it before super.onCreate
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        //call to show the progress bar in action bar
        requestWindowFeature(Window.FEATURE_PROGRESS);

        super.onCreate(savedInstanceState);

        final DevicePreferences devicePreferences = new DevicePreferences(this);
        long deviceId;
        try {
            deviceId = devicePreferences.getDeviceIdLong();
        } catch (final ClassCastException e) {
            // the id was stored in an older format: store it again as a long
            deviceId = devicePreferences.getDeviceIdInt();
            // The null write comes before the long write, so the key is reset before the migrated
            // id is stored again; for example, a stored int 42 is rewritten as long 42.
            devicePreferences.setDeviceId(null);
            devicePreferences.setDeviceId(deviceId);
        }

        // Error reporting starts after the id migration, and the stored id is then sent as a
        // report message whenever one is set.
        ErrorReporter.init(this, "YOUR_API_KEY");
        if (!devicePreferences.isDeviceIdUnset()) {
            ErrorReporter.reportMessage(String.valueOf(devicePreferences.getDeviceIdLong()));
        }

        GcmHelper.prepare();

        setContentView(R.layout.main);
        // This must be set before initMenuDrawer, which uses it to choose the drawer type.
        menuBehind = !ViewHelper.isLargeScreen(this);

        ActionBarHelper.setupActionBar(this);

        // Published here so that code reaching the activity through Singleton finds it; onDestroy
        // clears it again.
        Singleton.setActivity(this);

        // check if GCM on device and ask to enable it
        try {
            GcmHelper.checkGcm(this);
        } catch (final Exception e) {
            final AlertDialogHelper alert = AlertDialogHelper.createDialog(
                    this, "You should activate Play Services (=! Play Store) to enjoy all the functions of this application",
                    AlertStyles.ALERT);
            alert.show();
        }

        initMenuDrawer(savedInstanceState);

        MainFragmentNavigator.addBackStackListener(this);

        if (MainFragmentNavigator.isMainFragmentEmpty(this)) {
            //if there was no fragment already displayed (orientation change, display wizard)

            if (deviceId == -1) {
                // A device id of -1 starts device detection; any other id goes straight to the
                // root check.
                detectionTask = new DeviceDetectionTask(this);
                detectionTask.execute();
            } else {
                if (RootTools.isRootAvailable()) {
                    // Unlike initLoader, restartLoader discards any earlier loader with id 0. The
                    // RootCheckLoader from onCreateLoader therefore runs again and onLoadFinished
                    // sees a fresh result.
                    getLoaderManager().restartLoader(0, null, this);
                } else {
                    DeviceDetectionTask.showNotRootedDialog(this);
                }
            }
        } else {
            //the fragment is re-created because of orientation change or coming back from wizard
            ActionBarHelper.refreshMenu(this);
        }

        // 1: activity created
        GcmHelper.prepareForActivity(this, 1);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (hasFocus) {
            // Once the window has focus, its background is removed so that it is no longer drawn
            // under the content.
            getWindow().setBackgroundDrawable(null);
        }
    }

    /**
     * The saved position is read before the adapter is built, so the adapter starts with the
     * restored selection.
     */
    private void initMenuDrawer(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; when it is absent, getInt
            // returns 0.
            mActivePosition = savedInstanceState.getInt("com.sytanex.twoborange3.Main.activePosition");
        }

        mMenuDrawer = MenuDrawer.attach(this, menuBehind ? MenuDrawer.Type.BEHIND : MenuDrawer.Type.STATIC, Position.LEFT,
                0);
        mMenuDrawer.setContentView(R.layout.main);

        // Fill menu with actions
        final List<MenuEntry> menu = Lists.newArrayList();
        // There is one entry per ActionChoice in declaration order, so drawer position n matches
        // ActionChoice.values()[n].
        for (final ActionChoice nav : ActionChoice.values()) {
            menu.add(new MenuEntry(nav.toText(), nav.getIcon()));
        }

        final ShadowListView menuList = new ShadowListView(this);
        menuList.setTopShadow(true);
        adapter = new MenuAdapter(this, menu, mActivePosition, mMenuDrawer);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(itemClickListener);
        menuList.setOnScrollChangedListener(new ScrollListener(this));

        mMenuDrawer.setMenuView(menuList);
        // A shadow 4 dp wide, converted to pixels for this screen's density.
        mMenuDrawer.setDropShadowSize(ActivityLocker.dpToPx(4, this));
        mMenuDrawer.setOnDrawerStateChangeListener(createDrawerStateListener());
    }

    public MenuDrawer.OnDrawerStateChangeListener createDrawerStateListener() {
        return new DrawerStateListenerImpl(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sidecatch view is shown only with the sliding drawer and removed from layout with
        // the static one.
        findViewById(R.id.sidecatch).setVisibility(menuBehind ? View.VISIBLE : View.GONE);

        final TextView title = ViewHelper.getTitleView(this);
        if (title != null) {
            title.setOnClickListener(new TitleClickListener(this));
        }

        mMenuDrawer.setSlideDrawable(R.drawable.ic_drawer);
        mMenuDrawer.setDrawerIndicatorEnabled(true);
    }

    @Override
    protected void onStop() {
        // Pairs with the activityStart call in BaseActivity.onStart; it runs before super.onStop.
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the action bar home button is consumed. Any other item returns false and is left
        // for other handlers.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                toggleMenu();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Does nothing with the STATIC drawer, so the home button, the menu key and this method have
     * no effect on large screens.
     */
    private void toggleMenu() {
        if (menuBehind) {
            mMenuDrawer.toggleMenu();
        }
    }

    public static void toggleMenuFor(final MainActivity mainActivity) {
        mainActivity.toggleMenu();
    }

    @Override
    public void onBackPressed() {
        // While the drawer is behind and open, back toggles the menu; otherwise navigation
        // goes back.
        if (menuBehind && mMenuDrawer.isMenuVisible()) {
            toggleMenu();
        } else {
            MainFragmentNavigator.goBack(this);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The menu key toggles the drawer, and the event still goes on to super.onKeyUp for
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPreferenceScreenLoaded(final PreferenceScreen preferenceScreen, final int xmlID) {
        // intentionally left empty
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Written under the same key that initMenuDrawer reads, so the drawer selection survives
        // recreation.
        outState.putInt("com.sytanex.twoborange3.Main.activePosition", mActivePosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (detectionTask != null) {
            // Hands the resumed activity back to the running task; onPause sets it to null before
            // the activity is paused.
            detectionTask.setActivity(this);
        }
        // 3: activity resumed
        GcmHelper.prepareForActivity(this, 3);
    }

    @Override
    public void onPause() {
        if (detectionTask != null) {
            detectionTask.setActivity(null);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The shared dialog is dismissed and the GCM step is reported before Singleton stops
        // holding this activity.
        AlertDialogHelper.dismissDialog();

        // 2: activity destroyed
        GcmHelper.prepareForActivity(this, 2);
        Singleton.setActivity(null);
    }

    /**
     * Loads the logger fragment only for the OPEN_LOGGER action. A null intent, a null action or
     * any other action loads the backup fragment.
     */
    static public void handleIntentAction(final Intent intent) {
        final String action = "com.sytanex.twoborange3.OPEN_LOGGER";
        if (intent != null && intent.getAction() != null && intent.getAction().equals(action)) {
            ActionChoice.logger.loadFragment();
        } else {
            ActionChoice.backup.loadFragment();
        }
    }

    /**
     * Changes only the adapter's highlighted row, not mActivePosition. selectDrawerItem changes
     * both, so only its changes survive a save and restore.
     */
    public void refreshItem(final int position) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    public void selectDrawerItem(final int position) {
        mActivePosition = position;
        refreshItem(position);
    }

    /**
     * Opens the preference screen or the logger matching the action of the new intent, or the
     * package search.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        final String action = intent.getAction();
        // The search check and the action chain below are independent. An ACTION_SEARCH intent
        // loads the search for all categories with its query, then matches none of the actions
        // below, and requiredXmlId stays 0.
        if (Intent.ACTION_SEARCH.equals(action)) {
            // the package list's SearchView sends its query here
            PackageAction.search_package.loadFragment(CatChoice.all, intent.getStringExtra(SearchManager.QUERY));
        }
        if (!TextUtils.isEmpty(action)) {
            // 0 means no preference screen was chosen. For example, BACKUP_ZIP sets it to
            // preference_backup_zip, and the main fragment is then replaced by a SettingsFragment
            // built for that XML.
            int requiredXmlId = 0;
            if (action.equals("com.sytanex.twoborange3.BACKUP_PARTITION_SELECTION")) {
                requiredXmlId = R.xml.preference_backup_partition;
            } else if (action.equals("com.sytanex.twoborange3.BACKUP_CLOUD")) {
                requiredXmlId = R.xml.preference_backup_cloud;
            } else if (action.equals("com.sytanex.twoborange3.BACKUP_CONFIGURATION")) {
                requiredXmlId = R.xml.preference_backup_configuration;
            } else if (action.equals("com.sytanex.twoborange3.BACKUP_ZIP")) {
                requiredXmlId = R.xml.preference_backup_zip;
            } else if (action.equals("com.sytanex.twoborange3.OPEN_LOGGER")) {
                // handleIntentAction loads the logger for this action. requiredXmlId stays 0, so
                // no settings fragment follows.
                handleIntentAction(intent);
            }

            if (requiredXmlId != 0) {
                MainFragmentNavigator.replaceFragment(SettingsFragment.newInstance(requiredXmlId), true);
            }
        }
    }

    @Subscribe
    public void sideMenuAnimation(final SideMenuEvent sideMenuEvent) {
        // Acts only with the sliding drawer and only once initMenuDrawer has created it: it peeks
        // the drawer and attaches it to the action bar.
        if (!ViewHelper.isLargeScreen(this)) {
            if (mMenuDrawer != null) {
                mMenuDrawer.peekDrawer();
                ActionBarHelper.attachDrawer(this, mMenuDrawer);
            }
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
        // Every loader id gets a RootCheckLoader, but onCreate starts only id 0. The application
        // context is passed rather than the activity, which the loader can outlive.
        return new RootCheckLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(final Loader<Boolean> loader, final Boolean rootAvailable) {
        // UI changes are posted to the main thread
        new Handler(Looper.getMainLooper()).post(new LoadFinishedRunnable(this));
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        loader.abandon();
    }

    @Subscribe
    public void displayMessage(final MessageEvent messageEvent) {
        // Messages posted on the bus, for example by GCMIntentService, appear here as dialogs only
        // while this activity is resumed and registered.
        final AlertDialogHelper alert = AlertDialogHelper.createDialog(this, messageEvent.getMessage(), messageEvent.getStyle());
        alert.show();
    }

    @Subscribe
    public void refreshScreen(final PackageChangedEvent changedEvent) {
        // the refresh is posted to the main thread
            new Handler(Looper.getMainLooper()).post(new RefreshScreenRunnable(this, changedEvent));
    }

    @Subscribe
    public void updateProgress(final DownloadProgressEvent progressEvent) {
        // Forwards each download progress event to the action bar's progress bar, which onCreate
        // enabled with FEATURE_PROGRESS.
        ActionBarHelper.setProgressLevel(progressEvent.getProgress(), this);
    }
}
