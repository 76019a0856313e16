/*
 * Shows a dialog for the backup retention settings: a seek bar for how many backups to keep, and a
 * check box for deleting old ones after rather than before the new backup. The dialog is rebuilt
 * from BackupRetentionPreferences each time it opens. While the bar moves, the seek listener
 * updates quantity and the label; the save and cancel listeners then act on the stored settings.
 * Those listeners live in another package, so the static methods at the end hand them the private
 * state and helpers.
 */
package com.sytanex.twoborange3.Fragment.Preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytanex.twoborange3.R;

import unnamed.BackupKeeperCancelListener;
import unnamed.BackupKeeperSaveListener;
import unnamed.BackupKeeperSeekListener;
import unnamed.BackupRetentionPreferences;
import unnamed.DialogTitleView;

/**
 * Allow user to choose how many backups are kept, and whether the old ones are deleted before or
 * after a new backup.
 */
public class BackupKeeper extends DialogPreference {

    /**
     * Highest quantity the seek bar offers. Position 0 means "keep all the backups".
     */
    private static final int MAX_QUANTITY = 20;

    /**
     * Kept for building the views and reading the preferences each time the dialog opens.
     */
    private Context context;
    /**
     * Quantity chosen in the dialog; -1 keeps all the backups (BackupRetentionPreferences reads -1
     * as "not set").
     */
    private int quantity = -1;

    public BackupKeeper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BackupKeeper(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        // Read fresh each time, so the dialog shows what was saved last. The same object is passed
        // on to the save listener, which writes through it.
        final BackupRetentionPreferences settings = new BackupRetentionPreferences(this.context);
        // Starts from the stored quantity, so saving without moving the bar keeps it.
        this.quantity = settings.getKeepQuantity();

        final TextView valueView = new TextView(this.context);
        showQuantity(valueView, this.quantity);

        final SeekBar seekBar = new SeekBar(this.context);
        // Positions run from 0 to 20: 0 means keep all, and 1 to 20 are the quantity itself.
        seekBar.setMax(MAX_QUANTITY);
        seekBar.setProgress(quantityToProgress(this.quantity));
        // Set after the initial progress, so opening the dialog does not count as a change.
        seekBar.setOnSeekBarChangeListener(new BackupKeeperSeekListener(this, valueView));

        final CheckBox checkBox = new CheckBox(this.context);
        checkBox.setText("Delete the old backups after the new backup (otherwise before it)");
        checkBox.setChecked(settings.isDeleteOldBeforeAfter());

        final LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        layout.addView(valueView);
        layout.addView(seekBar);
        layout.addView(checkBox);

        final DialogTitleView dialogTitle = new DialogTitleView(LayoutInflater.from(this.context), "Backups to keep", R.drawable.sidebar_config);

        // With setCancelable(false) the dialog closes only through SAVE or Cancel, so one of those
        // two listeners always runs.
        builder.setView(layout)
                .setCustomTitle(dialogTitle.getView())
                .setPositiveButton("SAVE", new BackupKeeperSaveListener(this, settings, checkBox))
                .setNegativeButton("Cancel", new BackupKeeperCancelListener(this))
                .setCancelable(false);
    }

    /**
     * Seek position 0 gives -1 (keep all); any other position is the quantity itself.
     */
    private int toQuantity(final int progress) {
        return progress == 0 ? -1 : progress;
    }

    /**
     * Inverse of toQuantity, clamped to the bar's range. -1 or 0 give position 0, and 25 gives 20,
     * so a stored value above the bar shows at its last position.
     */
    private int quantityToProgress(final int quantity) {
        if (quantity < 1) {
            return 0;
        }
        return Math.min(quantity, MAX_QUANTITY);
    }

    /**
     * Examples: -1 shows keep all, 1 shows the last backup, and 5 shows "Keep the 5 last backups".
     */
    private void showQuantity(final TextView view, final int quantity) {
        if (quantity < 1) {
            view.setText("Keep all the backups");
        } else if (quantity == 1) {
            view.setText("Keep the last backup");
        } else {
            view.setText("Keep the " + quantity + " last backups");
        }
    }

    /**
     * Static bridges for the listeners: they read and write quantity and reuse the private
     * conversions without those becoming instance methods.
     */
    public static int getQuantity(BackupKeeper backupKeeper) {
        return backupKeeper.quantity;
    }

    public static void setQuantity(BackupKeeper backupKeeper, final int quantity) {
        backupKeeper.quantity = quantity;
    }

    public static int progressToQuantity(BackupKeeper backupKeeper, final int progress) {
        return backupKeeper.toQuantity(progress);
    }

    public static void showQuantity(BackupKeeper backupKeeper, final TextView view, final int quantity) {
        backupKeeper.showQuantity(view, quantity);
    }
}
