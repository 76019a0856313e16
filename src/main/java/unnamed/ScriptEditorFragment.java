/*
 * Shows a text file in an editable view and saves or shares it. onCreate loads the file
 * synchronously through LoadScriptTask and keeps the text in content, the baseline for detecting
 * unsaved changes. saveLog copies the edited text into content and writes it with SaveLogTask,
 * which then moves the save item to the overflow through updateSaveMenuVisibility. When the view
 * is destroyed, promptSaveIfEdited compares the current text with content and offers to save
 * through SaveScriptListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;

import java.util.concurrent.ExecutionException;

public class ScriptEditorFragment extends BaseFragment {

    private TextView scriptView;
    /**
     * promptSaveIfEdited only prompts while this is false.
     */
    private boolean edited = false;
    String path;
    String content; // retained for save comparison
    /**
     * Kept from onCreateOptionsMenu; while it is null, setSaveMenuVisible does nothing.
     */
    private Menu menu;

    public static ScriptEditorFragment newInstance(String path) {
        final Bundle args = new Bundle();
        if (path == null) {
            // A null path fails here, before it could be stored in the arguments.
            throw new NullPointerException("Fragment initialized with null path");
        }
        // The key must match the one onCreate reads back.
        args.putString("the Path", path);
        final ScriptEditorFragment fragment = new ScriptEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate and its file load run once across configuration changes while the
        // views are rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        path = getArguments().getString("the Path");
        if (path == null) {
            AlertDialogHelper.makeText(getActivity(), "File not found.", AlertStyles.ALERT).show();
            MainFragmentNavigator.goBack(getActivity());
        }
        String fileText = null;
        try {
            // get() blocks the main thread until the read finishes. An interrupted or failed load
            // leaves fileText null.
            fileText = new LoadScriptTask(this).execute(path).get();
        } catch (InterruptedException | ExecutionException e) {
        }
        // A missing or unreadable file shows a message instead; that message becomes the baseline,
        // so leaving it untouched raises no save prompt.
        content = fileText == null ? "File " + path + " doesn't exist yet." : fileText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBaseColor(R.color.dark_gray);

        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_script_editor, container, false);
        final TextView pathView = (TextView) view.findViewById(R.id.path);
        pathView.setText(path);
        scriptView = (TextView) view.findViewById(R.id.ScriptView);
        // EDITABLE lets the user change the text in place; ScriptTextWatcher receives each change.
        scriptView.setText(content, TextView.BufferType.EDITABLE);
        scriptView.addTextChangedListener(new ScriptTextWatcher(this));

        Singleton.setView(view);
        return view;
    }

    /**
     * Static entry point SaveLogTask uses to reach the private setter.
     */
    static void updateSaveMenuVisibility(ScriptEditorFragment fragment, boolean value) {
        fragment.setSaveMenuVisible(value);
    }

    /**
     * Shows the save item in the action bar or moves it to the overflow. Ignored before the menu
     * exists and while the activity is finishing or gone.
     */
    private void setSaveMenuVisible(boolean value) {
        if (menu != null && getActivity() != null && !getActivity().isFinishing()) {
            final MenuItem item = menu.findItem(R.id.logger_save_log);
            if (item != null) {
                if (value) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so that setSaveMenuVisible can find the save item later.
        this.menu = menu;
        inflater.inflate(R.menu.logger_menu, this.menu);
        super.onCreateOptionsMenu(this.menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.logger_share_log:
                shareLog();
                break;

            case R.id.logger_save_log:
                saveLog();
                break;
        }
        // Every item is reported as handled, including any this switch does not match.
        return true;
    }

    private void saveLog() {
        // With no view or empty text the save is skipped and content keeps its previous value.
        if ((scriptView == null) || (TextUtils.isEmpty(scriptView.getText()))) {
            return;
        }
        // content is updated first so that SaveLogTask writes this text and a later prompt sees no
        // difference.
        content = scriptView.getText().toString();
        new SaveLogTask(this).execute();
    }

    private void shareLog() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "OBackup Log");
        // Shares the editor's current text, not the file, so unsaved edits are included.
        intent.putExtra(Intent.EXTRA_TEXT, scriptView.getText());
        startActivity(Intent.createChooser(intent, "Share Log..."));
    }

    private void promptSaveIfEdited() {
        // Skipped when the activity is gone or finishing, so no dialog is built on a closing
        // screen.
        if ((!edited) && (getActivity() != null) && (!getActivity().isFinishing())) {
            final String currentContent = scriptView.getText().toString();
            final String currentPath = path;
            // Example: opening a file, typing and leaving without saving makes the text differ
            // from content, so the prompt appears.
            if (!currentContent.equals(content)) {
                final DialogTitleView titleView = new DialogTitleView(getActivity().getLayoutInflater(), "Script to save", R.drawable.sidebar_logger);
                @SuppressWarnings("deprecation")
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCustomTitle(titleView.getView())
                        .setMessage("The script has been edited and not saved.\nDo you want to save it before closing the edit window?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new SaveScriptListener(this, currentPath, currentContent)).setNegativeButton("No", new DiscardScriptListener(this)).create();

                // The animation is set on the window before show so that it applies when the
                // dialog opens.
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super while scriptView still holds the edited text.
        promptSaveIfEdited();
        // The keyboard is hidden through the editor view before that view is torn down.
        ActivityLocker.hideKeyboard(getActivity(), scriptView);
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return ActionChoice.logger.toText();
    }


}
