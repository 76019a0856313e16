/*
 * Enumerates package categories with a display title and an icon resource, plus an all entry whose
 * icon is 0 rather than a drawable. getList returns the titles in declaration order, so list index
 * i names values()[i], and getSize gives the count for sizing such lists.
 */
package com.sytanex.twoborange3.EnumPkg;

import com.google.common.collect.Lists;
import com.sytanex.twoborange3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Define the possible choice for a category
 */
public enum CatChoice {
    /**
     * ROM category
     */
    Rom("ROM", R.drawable.list_rom),
    /**
     * Tool category
     */
    Tools("Tools", R.drawable.list_tool),
    /**
     * Miscellaneous category
     */
    Miscellaneous("Other", R.drawable.list_miscellenous),
    /**
     * Kernel category
     */
    Kernel("Kernel", R.drawable.list_kernel),
    /**
     * All packages category
     */
    all("All packages", 0);
    private final String title;
    private final int icon;

    CatChoice(String text, int icon) {
        title = text;
        this.icon = icon;
    }

    public String toText() {
        return title;
    }

    public int toIcon() {
        return icon;
    }

    /**
     * Return list of possible choices
     *
     * @return a list of choices
     */
    public static List<String> getList() {
        // Builds a fresh list on each call, in ordinal order: ROM, Tools, Other, Kernel, All
        // packages.
        ArrayList<String> result = Lists.newArrayList();
        for (CatChoice category : CatChoice.values()) {
            result.add(category.toText());
        }
        return result;
    }

    /**
     * Return list size of possibles values
     *
     * @return number of possible choices
     */
    public static int getSize() {
        return CatChoice.values().length;
    }
}
