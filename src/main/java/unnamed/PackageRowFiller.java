/*
 * Binds one recycled package row to a package object. It sets the comment count and attaches new
 * click listeners that capture this package. Download and start hand the package to
 * DownloadService or to the script execution dialog. Remove deletes the local files and the
 * database row, marks the package as having no file, and posts a PackageChangedEvent. Info,
 * comments and show script replace the main fragment and add the step to the back stack.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sytanex.twoborange3.EnumPkg.CheckFileResult;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.Services.Download.DownloadService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperForPackages;

/**
 * Wires the buttons of one package row to its package and shows the comment count. Rows are
 * recycled, so every call replaces the listeners of the previous package.
 * <ul>
 * <li>Download: fetches the package's links and queues its files in DownloadService.</li>
 * <li>Start: opens the execution dialog that confirms and runs the package script.</li>
 * <li>Remove: deletes the downloaded files and the database row, then redraws the row.</li>
 * <li>Info and comments: open the package's details and comments (CommentsFragment).</li>
 * <li>Show script: opens the downloaded script.txt in the script editor.</li>
 * </ul>
 */
public class PackageRowFiller {

    public static void fill(final PackageResultViewHolder holder, final PackageObject packageObject) {
        // The count is converted with String.valueOf, because setText with a bare int would be
        // read as a resource id.
        holder.getCommentsNumberView().setText(String.valueOf(packageObject.getCommentNumber()));

        holder.getDownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadService.startDownload(v.getContext(), packageObject);
            }
        });

        holder.getStartButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the row to have been inflated with an Activity context; any other
                // context throws ClassCastException.
                ScriptExecutionDialog.show((Activity) v.getContext(), new ToExecuteWrapperForPackages(packageObject));
            }
        });

        holder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Files are removed first, then the database row, and only then is the in-memory
                // object marked as having no file.
                new BackupHelper(context, packageObject.getID()).deleteBackupDir();
                PackageDatabase.getInstance(context).deletePackage(packageObject);
                packageObject.setCheckfile(CheckFileResult.no_file);
                // Posting the changed object lets subscribers redraw this row in its removed
                // state.
                BusHolder.getBus().post(new PackageChangedEvent(packageObject));
            }
        });

        // A single listener instance is shared by the info and comments buttons, since both open
        // the same screen.
        final View.OnClickListener openDetails = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentNavigator.replaceFragment(CommentsFragment.newInstance(packageObject), true);
            }
        };
        holder.getInfoButton().setOnClickListener(openDetails);
        holder.getCommentsButton().setOnClickListener(openDetails);

        holder.getShowScriptButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The script path is derived from the package id through BackupHelper, so it
                // points into that package's own folder.
                final String scriptPath = new BackupHelper(v.getContext(), packageObject.getID()).getScriptPath();
                MainFragmentNavigator.replaceFragment(ScriptEditorFragment.newInstance(scriptPath), true);
            }
        });
    }
}
