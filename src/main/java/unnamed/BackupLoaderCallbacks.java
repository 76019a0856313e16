/*
 * Loader callbacks for the backup list. onCreateLoader turns on the action bar loading indicator
 * and creates a BackupListLoader. The loader's loadInBackground resolves the CWM and TWRP folders,
 * lists and sizes their subfolders, sorts them, and reads the storage root's total and free space
 * into one BackupList. onLoadFinished copies that result into the fragment, refreshes the adapter
 * and calls updateSpaceDisplay. The same class serves loader 0 and every numbered reload.
 */
package unnamed;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.google.common.collect.Lists;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Lists the CWM and TWRP backups off the main thread and shows them, with the storage use, on the
 * Backup screen. Used for the first load and for every reload.
 */
public class BackupLoaderCallbacks implements LoaderManager.LoaderCallbacks<BackupLoaderCallbacks.BackupList> {

    final BackupFragment fragment;

    public BackupLoaderCallbacks(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<BackupList> onCreateLoader(int id, Bundle args) {
        // onLoadFinished turns the indicator off again, and so does BackupFragment.onPause.
        ActionBarHelper.setLoading(true);
        return new BackupListLoader(fragment.getActivity());
    }

    @Override
    public void onLoadFinished(Loader<BackupList> loader, BackupList data) {
        ActionBarHelper.setLoading(false);
        // The loader belongs to the activity, so a result can arrive after the screen has gone.
        if (data == null || !fragment.isAdded() || fragment.getListAdapter() == null) {
            return;
        }
        fragment.cwmBackupDir = data.cwmDir;
        fragment.twrpBackupDir = data.twrpDir;

        // Clearing and refilling keeps the same list object, which the adapter is then given.
        fragment.backups.clear();
        fragment.backups.addAll(data.entries);
        final BackupListAdapter adapter = fragment.getBackupAdapter();
        adapter.setItems(fragment.backups);
        adapter.notifyDataSetChanged();

        // The long byte counts widen to double for updateSpaceDisplay.
        fragment.updateSpaceDisplay(data.totalSpace, data.freeSpace, data.path);
    }

    @Override
    public void onLoaderReset(Loader<BackupList> loader) {
        // The adapter keeps its own copy of the entries, so the screen holds nothing of the
        // loader's data and keeps showing the last list until the next one arrives.
    }

    /**
     * Result of one listing.
     */
    public static class BackupList {
        final File cwmDir;
        final File twrpDir;
        final List<BackupEntry> entries;
        /**
         * Both counts are bytes of the storage root. File returns 0 for a path that names no
         * partition, and then updateSpaceDisplay divides by zero.
         */
        final long totalSpace;
        final long freeSpace;
        final String path;

        BackupList(File cwmDir, File twrpDir, List<BackupEntry> entries, long totalSpace, long freeSpace, String path) {
            this.cwmDir = cwmDir;
            this.twrpDir = twrpDir;
            this.entries = entries;
            this.totalSpace = totalSpace;
            this.freeSpace = freeSpace;
            this.path = path;
        }
    }

    /**
     * Every start lists again, so a reload always shows the folders as they are now.
     */
    static class BackupListLoader extends AsyncTaskLoader<BackupList> {

        BackupListLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // A cancelled listing delivers no result; the next start lists the folders again from
            // scratch.
            cancelLoad();
        }

        @Override
        public BackupList loadInBackground() {
            final Context context = getContext();
            final File cwmDir = new File(BackupPaths.getCwmBackupPath(context));
            // May ask onandroid for the TWRP device id as root, hence off the main thread.
            final File twrpDir = new File(BackupPaths.getTwrpBackupPath(context));

            final List<BackupEntry> entries = Lists.newArrayList();
            addBackups(context, entries, cwmDir, 0);
            addBackups(context, entries, twrpDir, 1);
            // Entries from both recoveries are sorted together in BackupEntry's own order, so CWM
            // and TWRP backups are not grouped.
            Collections.sort(entries);

            // Space is measured for the whole storage root, not only for the backup folders.
            final String root = BackupPaths.getStorageRoot(context);
            final File storage = new File(root);
            return new BackupList(cwmDir, twrpDir, entries, storage.getTotalSpace(), storage.getFreeSpace(), root);
        }

        /**
         * One entry per sub folder; recoveryType 0 is CWM, 1 is TWRP.
         */
        private static void addBackups(Context context, List<BackupEntry> entries, File folder, int recoveryType) {
            for (final File backup : BackupHelper.listSubdirectories(folder)) {
                long size = 0;
                try {
                    // When sizing fails, the entry is still listed, with size 0.
                    size = FileUtils.sizeOfDirectory(backup);
                } catch (final IllegalArgumentException e) {
                    // deleted while listing
                }
                entries.add(new BackupEntry(context, backup, size, recoveryType));
            }
        }
    }
}
