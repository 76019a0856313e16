/*
 * Shows a dialog preference for picking a backup storage from the entries under /mnt/, with the
 * stored choice preselected. onPrepareDialogBuilder builds the whole view: a spinner of mount
 * paths, an optional line naming the current storage root, a custom title and three buttons. The
 * button listeners receive this preference, the spinner, the options object and the File array.
 * showStorageDialog opens the same dialog outside the preference flow by passing a fresh builder
 * through onPrepareDialogBuilder and then creating the dialog from the stored builder field.
 */
package com.sytanex.twoborange3.Fragment.Preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytanex.twoborange3.R;

import java.io.File;

import unnamed.BackupOptions;
import unnamed.BackupPaths;
import unnamed.DialogTitleView;
import unnamed.StorageDialogNoopListener;
import unnamed.StorageDialogOpenListener;
import unnamed.StorageDialogSelectListener;

/**
 * Allow user to choose device storage.
 */
public class ListStorageDialog extends DialogPreference {

    /**
     * Static accessor that lets the button listeners reach the context this preference was built
     * with.
     */
    public static Context getDialogContext(ListStorageDialog listStorageDialog) {
        return listStorageDialog.context;
    }

    private Context context;
    /**
     * Assigned in onPrepareDialogBuilder; showStorageDialog relies on that assignment happening
     * before it calls create.
     */
    private AlertDialog.Builder builder;

    public ListStorageDialog(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ListStorageDialog(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        this.builder = builder;
        final BackupOptions backupOptions = new BackupOptions(this.context);

        // One entry per child of /mnt/, in the order listFiles returns them. Spinner position i
        // must stay aligned with storages[i], because the select listener receives both. A /mnt/
        // that cannot be listed gives no entries.
        final File[] mounts = new File("/mnt/").listFiles();
        final File[] storages = mounts != null ? mounts : new File[0];

        // list of all storages
        final Spinner storageList = new Spinner(this.context);

        // get the mount point name of each storage fs as a String array
        final String[] linesOfStorages = new String[storages.length];
        int index = 0;
        // Absolute paths are used, so the spinner labels have the same form as the stored storage
        // path compared against them below.
        for (final File file : storages) {
            linesOfStorages[index] = file.getAbsolutePath();
            index++;
        }

        storageList.setAdapter(new ArrayAdapter<String>(this.context,
                android.R.layout.simple_spinner_dropdown_item, linesOfStorages));
        // set current selected storage in the spinner
        final String currentStorage = backupOptions.getStoragePath();
        index = 0;
        // Children of one directory have distinct paths, so at most one entry matches; with no
        // match the spinner stays at its first position.
        for (final File file : storages) {
            if (file.getAbsolutePath().equals(currentStorage)) {
                storageList.setSelection(index);
            }
            index++;
        }

        final String currentSdCardRoot = BackupPaths.getStorageRoot(this.context);
        final LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The current-root line is added only when the storage root is neither null nor empty.
        if (!TextUtils.isEmpty(currentSdCardRoot)) {
            final TextView currentlySelectedView = new TextView(this.context);
            currentlySelectedView.setText("Currently selected:\n" + currentSdCardRoot);
            linearLayout.addView(currentlySelectedView);
        }
        linearLayout.addView(storageList);
        final DialogTitleView dialogTitle = new DialogTitleView(LayoutInflater.from(this.context), "Choose a storage", R.drawable.sidebar_device);

        // setCancelable(false) stops the back key from dismissing the dialog, so it closes through
        // one of the three buttons.
        this.builder.setView(linearLayout)
                .setCustomTitle(dialogTitle.getView())
                .setPositiveButton("SELECT", new StorageDialogSelectListener(this, storageList, backupOptions, storages))
                .setNegativeButton("Cancel", new StorageDialogNoopListener(this))
                .setNeutralButton("Manual", new StorageDialogOpenListener(this))
                .setCancelable(false);
    }

    public void showStorageDialog() {
        // A new builder on each call, so reopening never reuses the views or buttons of an earlier
        // dialog.
        this.onPrepareDialogBuilder(new AlertDialog.Builder(this.context));
        final AlertDialog alert = this.builder.create();
        // The animation style is set on the window attributes after create and before show, when
        // the window exists but is not yet displayed.
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.show();

    }
}
