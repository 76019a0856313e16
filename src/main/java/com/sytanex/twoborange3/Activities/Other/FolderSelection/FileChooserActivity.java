/*
 * Lets the user browse folders from the external storage root and pick one, showing one
 * FolderPickerFragment per folder level in a single container. navigateTo pushes a new fragment
 * onto the back stack and names the entry with its path. After every push or pop,
 * onBackStackChanged reads currentPath back from the top entry's name and writes it into the title
 * view. onSelect adjusts the chosen path, then finishWithSelection either stores it through
 * BackupOptions or returns it to the caller, depending on the launching intent's action.
 * currentPath survives recreation through the saved state, and the media-removed receiver is
 * registered only between onResume and onPause.
 */
package com.sytanex.twoborange3.Activities.Other.FolderSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanex.twoborange3.R;

import java.io.File;

import unnamed.BackupOptions;
import unnamed.CreateFolderCancelListener;
import unnamed.CreateFolderListener;
import unnamed.DeleteFolderCancelListener;
import unnamed.DeleteFolderListener;
import unnamed.DialogTitleView;
import unnamed.FolderPickerFragment;
import unnamed.MediaRemovedReceiver;
import unnamed.WhitespaceSelectListener;

public class FileChooserActivity extends Activity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Evaluated once when the class loads. It is the starting folder and the path shown whenever
     * the back stack is empty.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Absolute path of the folder on screen. It is set by onCreate, navigateTo and
     * onBackStackChanged, and read by onSelect and getCurrentPath.
     */
    private String currentPath;
    private FragmentManager fragmentManager;
    /**
     * Launching intent's action; it decides in finishWithSelection where the chosen path goes. It
     * may be null.
     */
    private String action;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while
     * this activity is in the foreground.
     */
    private BroadcastReceiver mediaRemovedReceiver = new MediaRemovedReceiver(this);

    /**
     * Static accessor that gives code holding only the activity instance the folder currently
     * shown.
     */
    public static String getCurrentPath(FileChooserActivity fileChooserActivity) {
        return fileChooserActivity.currentPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_folder_picker);

        fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        action = getIntent().getAction();

        // Only a first creation adds the root fragment. On recreation the FragmentManager restores
        // the fragments and back stack itself, so only the path needs restoring.
        if (savedInstanceState == null) {
            currentPath = externalStoragePath;
            // The root fragment is added without addToBackStack, so Back at the root leaves the
            // activity rather than emptying the container.
            addExplorerFragment(currentPath);
        } else {
            currentPath = savedInstanceState.getString("path");
        }

        // Must come after setContentView, because showPathTitle looks up the title view in the
        // inflated hierarchy.
        showPathTitle(currentPath);

        setTitle("Long click to delete a folder");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMediaReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMediaReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "path" must match the one onCreate reads back.
        outState.putString("path", currentPath);
    }

    @Override
    public void onBackStackChanged() {
        // update indicated path on fragment changes
        currentPath = externalStoragePath;
        // Each entry's name is the path given to addToBackStack, so the top entry names the folder
        // on screen. Example: root, then /sdcard/A, then /sdcard/A/B; Back pops B, leaving one
        // entry named /sdcard/A.
        int stackHeight = fragmentManager.getBackStackEntryCount();
        if (stackHeight > 0) {
            currentPath = fragmentManager.getBackStackEntryAt(stackHeight - 1).getName();
        }
        showPathTitle(currentPath);
    }


    /// Fragment related ///

    private void addExplorerFragment(String path) {
        FolderPickerFragment folderPickerFragment = FolderPickerFragment.newInstance(path);
        fragmentManager.beginTransaction()
                .add(R.id.explorer_fragment, folderPickerFragment)
                .commit();
    }

    private void replaceExplorerFragment(String path) {
        FolderPickerFragment folderPickerFragment = FolderPickerFragment.newInstance(path);
        // Replace plus a back stack entry named with the path lets Back return to the parent
        // folder. That entry name is what onBackStackChanged reads.
        fragmentManager.beginTransaction()
                .replace(R.id.explorer_fragment, folderPickerFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(path)
                .commit();
    }

    /**
     * Static bridge so other classes can end the picker with a chosen folder.
     */
    public static void forwardSelection(FileChooserActivity activity, File target) {
        activity.finishWithSelection(target);
    }

    /// User interaction ///

    private void finishWithSelection(File target) {

        // With a null action or target, nothing is stored and no result is set; finish() still
        // runs, so the caller gets the default RESULT_CANCELED.
        if (action != null && target != null) {
            String path = target.getAbsolutePath();
            if (action.equals("com.sytanex.twoborange3.STORAGE_SELECTION")) {
                new BackupOptions(getApplicationContext()).setStoragePath(path);
            }
            if (action.equals("com.sytanex.twoborange3.SD_EXT_SELECTION")) {
                new BackupOptions(getApplicationContext()).setSdExtPath(path);
            }

            // The caller reads the chosen path from the extra "folder path".
            if (action.equals("com.sytanex.twoborange3.SELECT_FOLDER")) {
                Intent data = new Intent();
                data.putExtra("folder path", path);
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }

    public void onSelect(View view) {
        // A path containing a space is not selected directly. The warning dialog hands the choice
        // to WhitespaceSelectListener, and Cancel keeps the picker open; the folder trimming below
        // applies only to the other branch.
        if (currentPath.contains(" ")) {
            new AlertDialog.Builder(this)
                    .setTitle("Possible Issue")
                    .setMessage("The path you have selected contains a whitespace, it may cause some error.\n\n" + currentPath)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("SELECT", new WhitespaceSelectListener(this))
                    .show();
        } else {
            File directory = new File(currentPath);
            // Each check climbs at most one level. Example: /sdcard/TWRP/BACKUPS becomes
            // /sdcard/TWRP, then /sdcard; /sdcard/clockworkmod alone becomes /sdcard.
            if (directory.getName().equals("BACKUPS") || directory.getName().equals("backup")) {
                directory = directory.getParentFile();
            }

            if (directory.getName().equals("TWRP") || directory.getName().equals("clockworkmod")) {
                directory = directory.getParentFile();
            }
            finishWithSelection(directory);
        }
    }

    public void exit(View view) {
        finish();
    }

    /**
     * A null folder only shows a toast and leaves currentPath unchanged. On success currentPath is
     * set at once, and onBackStackChanged sets it again when the commit runs.
     */
    public void navigateTo(File path) {
        if (path != null) {
            currentPath = path.getAbsolutePath();
            replaceExplorerFragment(currentPath);
        } else {
            Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }
    }

    /// Broadcast receivers ///

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Only ACTION_MEDIA_REMOVED is matched; the receiver gets this activity at construction.
        registerReceiver(mediaRemovedReceiver, filter);
    }

    private void unregisterMediaReceiver() {
        unregisterReceiver(mediaRemovedReceiver);
    }

    /// UI helpers ///

    private void showPathTitle(String path) {
        // Uses the framework's title view id.
        TextView title = (TextView) findViewById(android.R.id.title);
        title.setText(path);

        // make the indicator scroll when needed
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee forever. A marquee only scrolls on a focused
        // single-line view, hence the focus calls.
        title.setMarqueeRepeatLimit(-1);
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.requestFocus();
        title.setSingleLine(true);
    }


    /// Folder creation ///

    public void createFolder(View v) {
        // Created here so the same EditText is both shown in the dialog and handed to
        // CreateFolderListener.
        final EditText folderName = new EditText(this);

        new AlertDialog.Builder(this)
                .setTitle("Enter new folder name")
                .setView(folderName)
                .setPositiveButton("CREATE", new CreateFolderListener(this, folderName))
                .setNegativeButton("Cancel", new CreateFolderCancelListener(this))
                .create()
                .show();
    }

    /// Folder deletion ///

    public void confirmDeleteFolder(final String path) {
        // The path is shown in the message and passed to DeleteFolderListener; Cancel goes to
        // DeleteFolderCancelListener.
        DialogTitleView titleHeader = new DialogTitleView(getLayoutInflater(), "Delete current folder?", R.drawable.icon_trash);
        new AlertDialog.Builder(this)
                .setCustomTitle(titleHeader.getView())
                .setMessage("Do you confirm you want to delete this folder?\n" + path)
                .setPositiveButton("DELETE", new DeleteFolderListener(this, path))
                .setNegativeButton("Cancel", new DeleteFolderCancelListener(this)).create().show();
    }
}
