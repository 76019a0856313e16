/*
 * Enumerates the main navigation entries, each pairing a display title, a FragmentPage that
 * creates the fragment to show, and a drawable icon. An entry's ordinal doubles as its position:
 * lookup(int) maps a position to an entry, and lookup(Fragment) maps a shown fragment back to a
 * position. loadFragment asks the entry's store for a new fragment and hands it to
 * MainFragmentNavigator.replaceFragment, with either an explicit back-stack choice or the store's
 * own.
 */
package com.sytanex.twoborange3.EnumPkg;

import android.app.Fragment;

import com.sytanex.twoborange3.R;

import unnamed.ContactFragment;
import unnamed.FragmentPage;
import unnamed.HostFragmentItem;
import unnamed.AboutFragment;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.PackageListFragment;
import unnamed.SettingsFragment;
import unnamed.TaskKillerFragment;
import unnamed.UninstallerFragment;
import unnamed.YourDeviceFragment;

/**
 * Declaration order matters because both lookup methods use ordinals as positions, so reordering
 * or inserting constants shifts every position.
 */
public enum ActionChoice {
    /**
     * Backup
     */
    backup("Backup", new FragmentPage(BackupFragment.class.getName()), R.drawable.sidebar_backup),
    /**
     * Uninstaller
     */
    uninstaller("Uninstaller", new FragmentPage(UninstallerFragment.class.getName()), R.drawable.sidebar_uninstall),
    /**
     * Task killer
     */
    taskkiller("Task Killer", new FragmentPage(TaskKillerFragment.class.getName()), R.drawable.sidebar_task_killer),
    /**
     * Show device information
     */
    yourDevice("Your device", new FragmentPage(YourDeviceFragment.class.getName()), R.drawable.sidebar_device),
    /**
     * Logger
     */
    logger("Logger", createLoggerStore(), R.drawable.sidebar_logger),
    /**
     * Settings
     */
    preference("Settings", new FragmentPage(SettingsFragment.class.getName()), R.drawable.sidebar_config),
    /**
     * Contact
     */
    contact("Contact", new FragmentPage(ContactFragment.class.getName()), R.drawable.sidebar_contact),
    /**
     * About
     */
    about("About", new FragmentPage(AboutFragment.class.getName()), R.drawable.sidebar_info),
    /**
     * Packages from the app's server
     */
    packages("Packages", new FragmentPage(PackageListFragment.class.getName()), R.drawable.sidebar_market);
    private final String title;
    private final FragmentPage fragStore;
    private final int icon;

    /**
     * Define links between message to display and action to do
     *
     * @param title     text to display
     * @param fragStore store creating the fragment to load
     * @param icon      icon of the fragment
     */
    ActionChoice(String title, FragmentPage fragStore, int icon) {
        this.title = title;
        this.fragStore = fragStore;
        this.icon = icon;
    }


    /**
     * Method to call to run fragment attached to action choice
     *
     * @param addToBackStack whether the fragment is added to the back stack
     */
    public void loadFragment(boolean addToBackStack) {
        if (fragStore != null) {
            MainFragmentNavigator.replaceFragment(fragStore.createFragment(), addToBackStack);
        }
    }

    /**
     * Takes the back-stack choice from the page store itself instead of from the caller.
     */
    public void loadFragment() {
        loadFragment(fragStore.isAddToBackStack());
    }

    public String toText() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Indexes values() directly, so 2 gives taskkiller, and any position outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ActionChoice lookup(int pos) {
        return values()[pos];
    }

    /**
     * Creates one fresh fragment per entry until one matches and compares exact runtime classes,
     * so a subclass of an entry's fragment does not match; returns the matching ordinal or -1.
     */
    public static int lookup(Fragment fragment) {
        boolean found = false;
        int i = 0;
        Class fragmentClass = fragment.getClass();
        for (ActionChoice actionChoice : values()) {
            if (actionChoice.fragStore.createFragment().getClass() == fragmentClass) {
                found = true;
                break;
            }
            i++;
        }

        // When nothing matched, i has counted up to values().length, so the flag is what turns
        // that into -1.
        if (!found) {
            i = -1;
        }
        return i;
    }

    /**
     * The logger entry gets a HostFragmentItem built with null instead of a FragmentPage made from
     * a class name.
     */
    private static FragmentPage createLoggerStore() {
        return new HostFragmentItem(null);
    }
}
