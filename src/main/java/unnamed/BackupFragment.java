/*
 * Backup screen that lists the backups and shows how the storage is used. An ExpandableAdapter
 * wraps a BackupListAdapter, and list data arrives through loaders. ensureLoaded starts loader 0
 * once per process, and reloadBackups starts a new loader on each resume, on the refresh menu item
 * and on a BackupDeletedEvent. Each finished load fills backups and the two backup folder fields,
 * then calls updateSpaceDisplay to redraw the storage texts and bar. The static flags are shared
 * by every instance, while refreshPending and loadCounter belong to one instance.
 */
package unnamed;

import com.squareup.otto.Subscribe;
import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.UI.CustomFontsLoader;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Backup screen: the list of backups plus a storage bar split into backup, other and free space.
 */
public class BackupFragment
        extends BaseTitledListFragment {

    private TextView pathText;
    private TextView capacityText;
    private TextView sizeText;
    private TextView baseText;
    private ProgressBar progressBar;
    /**
     * Static, so these flags are shared by every instance for the life of the process.
     */
    private static boolean menuPrepared = false;
    private static boolean loadStarted = false;
    private static boolean spaceUpdated = false;
    /**
     * BackupLoaderCallbacks.onLoadFinished clears this list and adds the new entries, then hands
     * this same list object to the adapter.
     */
    final ArrayList<BackupEntry> backups = Lists.newArrayList();

    /**
     * Every view of the storage display opens the same storage dialog.
     */
    private View.OnClickListener clickListener = new StorageClickListener(this);

    /**
     * Used only for loader 0; each reload creates its own BackupLoaderCallbacks.
     */
    private BackupLoaderCallbacks loaderCallbacks;

    /**
     * Both must be set before updateSpaceDisplay runs, since it dereferences them.
     */
    File cwmBackupDir;
    File twrpBackupDir;
    /**
     * Set when cloud selection was opened; onResume consumes it.
     */
    private boolean refreshPending = false;
    /**
     * Each reload takes a new loader id starting at 1, so it never replaces loader 0 used by
     * ensureLoaded. The previous reload's loader is destroyed first.
     */
    private int loadCounter = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The instance, with backups and both backup folder fields, survives configuration changes
        // instead of being recreated.
        setRetainInstance(true);

        // Created here so that it exists before onActivityCreated reaches ensureLoaded.
        loaderCallbacks = new BackupLoaderCallbacks(this);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every id looked up below must exist in this layout; findViewById would return null and
        // the listener calls would throw.
        final View view = inflater.inflate(R.layout.fragment_backup_listview, container, false);
        Singleton.setView(view);
        sizeText = (TextView) view.findViewById(R.id.free_space_text_size);
        sizeText.setOnClickListener(clickListener);


        baseText = (TextView) view.findViewById(R.id.free_space_text_base);
        baseText.setTypeface(CustomFontsLoader.getTypeface(getActivity(), 0));
        baseText.setOnClickListener(clickListener);

        pathText = (TextView) view.findViewById(R.id.free_space_path);
        pathText.setTypeface(CustomFontsLoader.getTypeface(getActivity(), 1));
        pathText.setOnClickListener(clickListener);

        capacityText = (TextView) view.findViewById(R.id.free_space_capacity_text);
        capacityText.setOnClickListener(clickListener);

        progressBar = (ProgressBar) view.findViewById(R.id.free_space_progress);
        progressBar.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent cache hint keeps scrolling rows from being drawn over a solid colour, so a
        // background behind the list stays visible.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        ListAnimations.applyEntranceAnimation(getListView());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // super runs onListReady and so ensureLoaded before the adapter below is set;
        // onLoadFinished ignores any result while getListAdapter() is null.
        super.onActivityCreated(savedInstanceState);

        // The list adapter is the wrapper, and getBackupAdapter unwraps it to reach the
        // BackupListAdapter that receives the entries.
        this.setListAdapter(new ExpandableAdapter(
                new BackupListAdapter(), R.id.row_classical_root_layout, R.id.expandable));

        // On creation this may open cloud selection, show the changelog, or start a backup if the
        // script service is running.
        refreshPending = BackupDialogs.startBackupOrCloud(getActivity(), false);
    }

    private void prepareMenu(Menu menu) {
    }

    final void clearSelection() {

    }

    /**
     * totalSpace and freeSpace are in bytes. Example: total
     * 16, free 4, backups 3 gives other 9, progress 18 (18.75 truncated) and secondary progress
     * 75.
     */
    final void updateSpaceDisplay(
            final double totalSpace, final double freeSpace, final String path) {
        // Both backup folders are walked again here on the calling thread, separately from the
        // sizes stored in the entries.
        double backup_folder_size = 0;

        try {
            if (cwmBackupDir.exists() && cwmBackupDir.isDirectory()) {
                backup_folder_size += FileUtils.sizeOfDirectory(cwmBackupDir);
            }
            if (twrpBackupDir.exists() && twrpBackupDir.isDirectory()) {
                backup_folder_size += FileUtils.sizeOfDirectory(twrpBackupDir);
            }
        } catch (final IllegalArgumentException e) {
            // If sizing the CWM folder throws, the TWRP folder is skipped too, so the sum can be
            // short or 0.
            e.printStackTrace();
        }
        // This goes negative if the backup folders hold more than the used space.
        double other_folder_size = totalSpace - freeSpace - backup_folder_size;

        // applyFonts reads elements 0 and 1 of each of these arrays.
        String[] textBackup = FormatUtils.splitSize(backup_folder_size);
        String[] textOther = FormatUtils.splitSize(other_folder_size);
        String[] textFree = FormatUtils.splitSize(freeSpace);
        String[] textTotal = FormatUtils.splitSize(totalSpace);

        String textTotalForDisplay = FormatUtils.concatArray(textTotal);

        //formated text for capacity display
        String textSizeForDisplayNotColored = "Backup\n" + FormatUtils.concatArray(textBackup)
                + "\nOther\n" + FormatUtils.concatArray(textOther)
                + "\nFree\n" + FormatUtils.concatArray(textFree);

        SpannableStringBuilder textSizeForDisplay = new SpannableStringBuilder(textSizeForDisplayNotColored);
        // applyFonts finds each block by its first occurrence. If two blocks have the same
        // numbers, the same range is styled twice and the later block stays plain.
        for (String[] block : new String[][]{textBackup, textOther, textFree}) {
            applyFonts(getActivity(), textSizeForDisplay, block, false);
        }

        //formatted text for center display
        SpannableStringBuilder textTotalForDisplayFormated = new SpannableStringBuilder(textTotalForDisplay);
        applyFonts(getActivity(), textTotalForDisplayFormated, textTotal, false);

        final SpanInfo[] colorInfos = new SpanInfo[3];
        // The Backup block starts the text, so it has no leading newline. The other two include
        // the newline before their label, which is what separates them from each other.
        colorInfos[0] = new SpanInfo(this, "Backup\n" + FormatUtils.concatArray(textBackup), R.color.orange);
        colorInfos[1] = new SpanInfo(this, "\nOther\n" + FormatUtils.concatArray(textOther), R.color.middle_gray);
        colorInfos[2] = new SpanInfo(this, "\nFree\n" + FormatUtils.concatArray(textFree), R.color.clear_gray);

        for (final SpanInfo colorInfo : colorInfos) {
            // The search text includes the block's label, so each block matches only its own
            // place.
            final int start = textSizeForDisplayNotColored.indexOf(colorInfo.getText());
            final int end = colorInfo.getText().length() + start;

            if (start != -1) {
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getActivity().getResources()
                        .getColor(colorInfo.getColorRes()));

                // These colour spans lie over the typeface spans set by applyFonts above; both
                // kinds stay on the text.
                textSizeForDisplay.setSpan(foregroundSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        sizeText.setText(textSizeForDisplay);
        capacityText.setText(textTotalForDisplayFormated);

        // With totalSpace 0 these divisions give NaN or Infinity, and the int casts turn them into 0 or
        // Integer.MAX_VALUE.
        final double percentage = backup_folder_size * 100 / totalSpace;
        // Primary progress is the backups' share of the whole storage, and secondary progress is
        // the used share, so the bar shows backups as part of the used space.
        progressBar.setProgress((int) (percentage));
        final double max = 100;
        final double sec = max * (totalSpace - freeSpace) / totalSpace;
        progressBar.setSecondaryProgress((int) (sec));
        pathText.setText(path);
    }

    /**
     * Sets parts[0] bold and the following parts[1] light. parts needs at least two
     * elements. If either part is not found, the builder is left unstyled.
     */
    public static void applyFonts(
            final Context context, final SpannableStringBuilder builder, final String[] parts, final boolean useThinFont) {

        // Example: for text "ab cd" and parts {"ab", "cd"}, bold covers 0 to 2 and light covers 3
        // to 5.
        final int firstBlockStart = builder.toString().indexOf(parts[0]);
        final int firstBlockEnd = firstBlockStart + parts[0].length();

        // The search starts at the first block, so the second part is only looked for from there
        // on.
        final int restOfTextStart = builder.toString().indexOf(parts[1], firstBlockStart);
        final int restOfTextEnd = restOfTextStart + parts[1].length();

        // With firstBlockStart at -1, the second search starts from 0, but the method returns here
        // anyway.
        if (firstBlockStart == -1 || restOfTextStart == -1 || restOfTextEnd > builder.length()) {
            //something wrong happened
            return;
        }

        // useThinFont picks font 0 for the light part instead of 1.
        final int lightFont = useThinFont ? 0 : 1;
        final TypefaceSpan typefaceSpanBold = CustomFontsLoader.createTypefaceSpan(context, 2, "bold");
        final TypefaceSpan typefaceSpanLight = CustomFontsLoader.createTypefaceSpan(context, lightFont, "light");

        builder.setSpan(typefaceSpanBold, firstBlockStart, firstBlockEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(typefaceSpanLight, restOfTextStart, restOfTextEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    final BackupListAdapter getBackupAdapter() {
        // Valid only after onActivityCreated has installed the ExpandableAdapter around a
        // BackupListAdapter.
        return (BackupListAdapter) ((ExpandableAdapter) getListAdapter()).getWrappedAdapter();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is inflated before super and prepareMenu, so both see the backup items.
        inflater.inflate(R.menu.backup_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
        prepareMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any menu choice clears the selection first.
        clearSelection();

        // Unhandled items return false so that the framework can offer them to others.
        switch (item.getItemId()) {
            case R.id.new_backup:
                // A forced backup starts even if the script service check fails.
                refreshPending = BackupDialogs.startBackupOrCloud(getActivity(), true);
                return true;
            case R.id.refresh_backup_list:
                reloadBackups();
                return true;
            case R.id.manage_onandroid:
                BackupDialogs.showManageDialog(getActivity());
                return true;
            case R.id.reupload_backup:
                BackupDialogs.showUploadDialog(getActivity());
                return true;
            case R.id.backup_cleaner:
                BackupDialogs.runBackupCleaner(getActivity());
                return true;
        }
        return false;
    }

    @Override
    protected void ensureLoaded() {
        // Because the flag is static, loader 0 is started only once per process, even for new
        // instances of this fragment.
        if (!loadStarted) {
            loadStarted = true;
            // restartLoader replaces any loader 0 already on the activity's manager instead of
            // reusing its result.
            getActivity().getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public String getTitle() {
        return ActionChoice.backup.toText();
    }

    /**
     * Event-bus handler: reloads the list after a backup is deleted.
     */
    @Subscribe
    public void refreshScreen(BackupDeletedEvent event) {
        // This handler fires only while the fragment is resumed, because the base class registers
        // it on the bus in onResume and unregisters it in onPause.
        reloadBackups();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The indicator is cleared even if a load is still running; onLoadFinished clears it again
        // when the result arrives.
        ActionBarHelper.setLoading(false);
    }

    @Override
    public void onResume() {
        // super.onResume sets the action bar title and registers this fragment on the bus before
        // the steps below.
        super.onResume();

        // The flag is cleared before posting, so one ReloadEvent is sent per return from cloud
        // selection.
        if (refreshPending) {
            refreshPending = false;
            BusHolder.getBus().post(new ReloadEvent());
        }

        // The backup list is reloaded on every resume.
        reloadBackups();
    }

    private void reloadBackups() {
        // The previous reload's loader goes. Other screens number their loaders on the same
        // manager, so only a backup list loader is dropped.
        final Loader<?> previous = getActivity().getLoaderManager().getLoader(loadCounter);
        // Example: with loadCounter at 2, loader 2 is destroyed if it is a BackupListLoader, and
        // loader 3 is started. With loadCounter at 0, loader 0 is kept.
        if (loadCounter > 0 && previous instanceof BackupLoaderCallbacks.BackupListLoader) {
            getActivity().getLoaderManager().destroyLoader(loadCounter);
        }
        // The pre-increment gives the first reload id 1. Each reload also gets its own callbacks
        // object, all bound to this fragment.
        getActivity().getLoaderManager().restartLoader(++loadCounter, null, new BackupLoaderCallbacks(this));
    }
}
