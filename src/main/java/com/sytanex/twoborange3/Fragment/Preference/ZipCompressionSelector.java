/*
 * Dialog preference that lets the user pick one of three zip compression levels from a spinner and
 * hands the choice to a listener when OK is pressed. Labels and numeric levels sit in two parallel
 * arrays, so spinner position i maps to levelValues[i]. The OK listener turns a position back into
 * a level through levelValueOf and reaches the stored preferences through
 * getCompressionPreferences.
 */
package com.sytanex.twoborange3.Fragment.Preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sytanex.twoborange3.R;

import unnamed.CompressionPreferences;
import unnamed.DismissListener;
import unnamed.ZipSpinnerListener;

/**
 * Allow user to select the zip compression level.
 */
public class ZipCompressionSelector extends DialogPreference {

    private Context context = null;
    /**
     * Must keep the same length and order as levelValues, because spinner positions index both
     * arrays.
     */
    private final String[] levelNames = new String[]{"Light (rapid - default)", "Normal", "Strong (slow)",};
    private final int[] levelValues = new int[]{1, 4, 9,};
    private CompressionPreferences compressionPreferences;

    public static CompressionPreferences getCompressionPreferences(ZipCompressionSelector zipCompressionSelector) {
        return zipCompressionSelector.compressionPreferences;
    }

    public ZipCompressionSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ZipCompressionSelector(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        // Rebuilt each time the dialog is prepared, so it reflects the currently stored level. The
        // listeners read it through getCompressionPreferences.
        this.compressionPreferences = new CompressionPreferences(this.context);

        final Spinner spinner = new Spinner(this.context);

        spinner.setAdapter(new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_dropdown_item, this.levelNames));

        // Select the current compression level
        final String currentCompressionLevel = this.levelNames[this.indexOfLevel(
                this.compressionPreferences.getCompressionLevel())];
        // The stored level is mapped to its label and the label back to a position. For a stored
        // 4, indexOfLevel gives 1, the label is Normal, and the loop selects position 1.
        int index = 0;
        for (final String levelName : this.levelNames) {
            if (levelName.equals(currentCompressionLevel)) {
                spinner.setSelection(index);
            }
            index++;
        }

        final LinearLayout compressionLayout = new LinearLayout(this.context);
        compressionLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        compressionLayout.addView(spinner);
        builder
                .setView(compressionLayout)
                .setTitle("Select compression level")
                .setPositiveButton("OK", new ZipSpinnerListener(this, spinner))
                .setNegativeButton("Cancel", new DismissListener(this))
                .setCancelable(false).create();
    }

    /**
     * Linear search for a level value. A level not in the table, such as 6, returns 0, so the
     * dialog then opens on the Light entry.
     */
    private int indexOfLevel(final int level) {
        int index = 0;
        for (final int thisLevel : this.levelValues) {
            if (thisLevel == level) {
                return index;
            }
            index++;
        }
        return 0;
    }

    private int levelValueAt(final int index) {
        return this.levelValues[index];
    }

    /**
     * Static bridge for the OK listener. The index is a spinner position, so position 2 yields 9,
     * and an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static int levelValueOf(ZipCompressionSelector zipCompressionSelector, final int index) {
        return zipCompressionSelector.levelValueAt(index);
    }
}
