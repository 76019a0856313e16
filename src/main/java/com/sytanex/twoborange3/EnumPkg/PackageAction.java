/*
 * Enumerates the views of the package list, each with a display title, and getList and getSize
 * expose the titles in declaration order. loadFragment opens a new PackageListFragment for this
 * view and a category, always adding it to the back stack.
 */
package com.sytanex.twoborange3.EnumPkg;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import unnamed.MainFragmentNavigator;
import unnamed.PackageListFragment;

public enum PackageAction {
    downloaded("Downloaded"), online_script("Packages"),
    search_package("Search"),
    last_uploads("Latest");
    private final String title;

    PackageAction(String text) {
        title = text;
    }

    public String toText() {
        return title;
    }

    /**
     * Get list of possible choices
     *
     * @return list of values
     */
    public static List<String> getList() {
        ArrayList<String> result = Lists.newArrayList();
        for (PackageAction action : PackageAction.values()) {
            result.add(action.toText());
        }
        return result;
    }

    /**
     * Get size of possible choices
     *
     * @return number of possible values
     */
    public static int getSize() {
        return PackageAction.values().length;
    }

    /**
     * Passes enum constant names rather than titles, for example "last_uploads" and "Rom" instead
     * of "Latest" and "ROM"; selectedCategory must not be null.
     */
    private void openFragment(CatChoice selectedCategory, String searchQuery, boolean addToBackStack) {
        MainFragmentNavigator.replaceFragment(
                PackageListFragment.newInstance(this.toString(),
                        selectedCategory.toString(), searchQuery
                ), addToBackStack
        );
    }

    public void loadFragment(CatChoice selectedCategory, String searchQuery) {
        openFragment(selectedCategory, searchQuery, true);
    }

    public void loadFragment(CatChoice selectedCategory) {
        // A null query means plain browsing without a search.
        openFragment(selectedCategory, null, true);
    }

}
